/*
 * Draws a weekly schedule. Each enabled project adds a colored slot, from its start to its end
 * time, to the bar of every day listed in its days_of_week string, and a two-column legend names
 * the projects with their colors. onCreate takes the project list and the default project from the
 * arguments and loads the palette once. onCreateView sizes seven TimeView bars and the HoursView
 * scale, fills timeViews in day order, then calls drawBars. The instance is retained, so each new
 * view is drawn again from the same data.
 */
package ru.zalleno.vibro.fragments;

import android.content.ContentValues;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.zalleno.vibro.callbacks.MessageCallback;
import ru.zalleno.vibro.custom.HoursView;
import ru.zalleno.vibro.custom.TimeView;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.Dimens;

/**
 * Фрагмент для графического отображения вибрации проектов по дням недели
 */
public class GraphFragment extends BaseFragment {
    /**
     * Pads the bar height and gives one hour's height in onCreateView.
     */
    private final int hoursPerDay = 24;

    private ArrayList<ContentValues> projects;
    private ContentValues defaultProject;

    /**
     * Palette from R.array.colors; a project's color is picked by its index in projects.
     */
    private ArrayList<Integer> colors;
    private ArrayList<TimeView> timeViews;
    /**
     * Legend container that receives the marker rows built by drawBars.
     */
    private LinearLayout container;

    /**
     * Получить цвет элемента по порядковому индексу
     * если не найден, то вернуть первый цвет
     */
    private int colorAt(int position) {
        // A position past the end of the palette gets the first color: with five colors, position
        // 7 is drawn in colors.get(0).
        return (position < colors.size()) ? colors.get(position) : colors.get(0);
    }

    /**
     * Создаёт элемент легенды
     *
     * @param textViewId  id текстовой метки
     * @param imageViewId id маркера с цветом
     * @param text        отображаемый текст
     * @param color       выбранным цветом
     * @return View представление
     */
    private View createMarkerItem(int textViewId, int imageViewId, String text, int color) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The row layout holds a left and a right marker; the ids passed pick which half gets the
        // text and color.
        View view = inflater.inflate(R.layout.inc_marker_item, null);
        TextView textView = (TextView) view.findViewById(textViewId);
        textView.setText(text);
        View imageView = view.findViewById(imageViewId);
        imageView.setBackgroundColor(color);
        return view;
    }

    /**
     * Добавляет проект в легенду: в левую часть новой строки или в правую часть переданной
     *
     * @param itemView строка легенды с заполненной левой частью или null
     * @param color    цвет элемента
     * @return новая строка, если она создана, иначе null
     */
    private View bindProjectRow(View itemView, ContentValues item, int color) {
        String title = item.getAsString("project_name");
        // Rows are filled two projects at a time. A null row starts a new one with this project on
        // the left and returns it, so the next call fills its right half and returns null. With
        // projects A, B and C the legend becomes A|B, then C alone.
        if (itemView == null) {
            itemView = createMarkerItem(R.id.textViewLeft, R.id.imageViewLeft, title, color);
            container.addView(itemView);
        } else {
            bindLabelRow(itemView, title, color);
            itemView = null;
        }
        return itemView;
    }

    /**
     * Заполняет правую часть строки легенды
     *
     * @param itemView строка легенды
     * @param color    цвет элемента
     * @return та же строка
     */
    private View bindLabelRow(View itemView, String title, int color) {
        ((TextView) itemView.findViewById(R.id.textViewRight)).setText(title);
        itemView.findViewById(R.id.imageViewRight).setBackgroundColor(color);
        return itemView;
    }

    /**
     * Установить заголовок активности через {@link ru.zalleno.vibro.callbacks.MessageCallback}
     */
    private void setTitle(String title) {
        if (getActivity() instanceof MessageCallback)
            ((MessageCallback) getActivity()).onMessage(title);
    }

    /**
     * Отрисовывает расписание на графики
     */
    private void drawBars() {
        // With no projects nothing is drawn, not even the default entry in the legend.
        if (projects == null || projects.isEmpty()) return;

        // Carries a half-filled legend row between calls to bindProjectRow.
        View listItem = null;

        // отображать ли вибрацию по умолчанию в легенде
        boolean hasDefaultProject = defaultProject.getAsInteger("enable") == 1;
        // The default project must be in the arguments with an "enable" value, since that value is
        // unboxed above. When it is enabled, it takes the left half of the first legend row in
        // R.color.clouds, so the first project lands on the right.
        if (hasDefaultProject) {
            int color = getResources().getColor(R.color.clouds);
            listItem = createMarkerItem(R.id.textViewLeft, R.id.imageViewLeft, getString(R.string.default_title), color);
            container.addView(listItem);
        }

        for (int i = 0; i < projects.size(); i++) {
            ContentValues values = projects.get(i);
            // Disabled projects are skipped for both bars and legend but still occupy their index,
            // so colorAt(i) keeps each project's color tied to its list position.
            boolean enabled = values.getAsInteger("enable") == 1;
            if (enabled) {
                String daysOfWeek = values.getAsString("days_of_week");
                String timeStart = values.getAsString("time_start");
                String timeEnd = values.getAsString("time_end");

                for (int day = 0; day < timeViews.size(); day++) {
                    // Day indexes 0 to 6 are matched against the digits 1 to 7: a days_of_week of
                    // "135" adds the slot to the first, third and fifth bars in timeViews order.
                    if (daysOfWeek.contains(String.valueOf(day + 1))) {
                        int color = colorAt(i);
                        TimeView timeview = timeViews.get(day);
                        timeview.addSlot(timeStart, timeEnd, color);
                    }
                }
                // The returned row, or null, carries over to the next enabled project.
                listItem = bindProjectRow(listItem, values, colorAt(i));
            }
        }
    }

    /**
     * Загрузить и привязать массив цветов
     */
    private ArrayList<Integer> loadColors() {
        //цвета из массива ресов
        TypedArray ta = getResources().obtainTypedArray(R.array.colors);
        Integer[] colors = new Integer[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            //по-умолчанию в случае ошибки вернуть 0
            colors[i] = ta.getColor(i, 0);
        }
        // The TypedArray must be recycled once the colors have been copied out.
        ta.recycle();
        // The field is set as well as returned; colorAt reads the field.
        this.colors = new ArrayList<>(Arrays.asList(colors));
        return this.colors;
    }

    @Override
    public String getTitle() {
        return "GraphFragment";
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The caller must supply the "projects_list" and "default_project" arguments, because
        // drawBars reads both.
        projects = getArguments().getParcelableArrayList("projects_list");
        defaultProject = getArguments().getParcelable("default_project");
        loadColors(); //загрузить список цветов
        // Retaining the instance keeps projects and colors across configuration changes, while
        // onCreateView runs again for each new view and redraws from them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.graph_fragment, parent, false);
        container = (LinearLayout) v.findViewById(R.id.containerLayout);

        float screenHeight = 360; //целевая высота в dp
        // 360 dp is converted to pixels for this display. For example, 945 px becomes 945 + 945 %
        // 24 = 954 px of bar height below.
        int maxHeight = Dimens.dpToPx(screenHeight, inflater.getContext());
        //высота графиков: целевая высота плюс остаток от деления на 24
        int height = maxHeight + maxHeight % hoursPerDay;

        timeViews = new ArrayList<>();
        TimeView timeViewPon = (TimeView) v.findViewById(R.id.ponBar);
        timeViewPon.getLayoutParams().height = height; //Высота 360 dp
        TimeView timeViewVtor = (TimeView) v.findViewById(R.id.vtorBar);
        timeViewVtor.getLayoutParams().height = height; //Высота 360 dp
        TimeView timeViewSred = (TimeView) v.findViewById(R.id.sredBar);
        timeViewSred.getLayoutParams().height = height; //Высота 360 dp
        TimeView timeViewChet = (TimeView) v.findViewById(R.id.chetBar);
        timeViewChet.getLayoutParams().height = height; //Высота 360 dp
        TimeView timeViewPyat = (TimeView) v.findViewById(R.id.pyatBar);
        timeViewPyat.getLayoutParams().height = height; //Высота 360 dp
        TimeView timeViewSub = (TimeView) v.findViewById(R.id.subBar);
        timeViewSub.getLayoutParams().height = height; //Высота 360 dp
        TimeView timeViewVoskr = (TimeView) v.findViewById(R.id.voskrBar);
        timeViewVoskr.getLayoutParams().height = height; //Высота 360 dp

        //Слегка корректируется по размерам
        // Integer division gives one hour's height: 954 / 24 = 39 px. The hours scale is then two
        // hours taller than the bars: 954 + 78 = 1032 px.
        int hoursInPx = height / hoursPerDay;
        int hoursBarHeight = height + (hoursInPx * 2);
        HoursView hoursView = (HoursView) v.findViewById(R.id.hoursBar);
        hoursView.getLayoutParams().height = hoursBarHeight;
        hoursView.setHoursInPx(hoursInPx); //Высота одного часа в px

        //Записывается в массив для дальнейшего обращения
        timeViews.add(timeViewPon); //0
        // List order is the day index that drawBars uses, so the bars must be added in this order
        // and before drawBars runs.
        timeViews.add(timeViewVtor); //1
        timeViews.add(timeViewSred); //..
        timeViews.add(timeViewChet);
        timeViews.add(timeViewPyat);
        timeViews.add(timeViewSub);
        timeViews.add(timeViewVoskr);

        drawBars(); //Отрисовка

        setTitle(getString(R.string.graph));
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                handled = true;
                break;
            default:
                // Items other than home are reported as not handled.
                handled = false;
        }
        return handled;
    }
}
