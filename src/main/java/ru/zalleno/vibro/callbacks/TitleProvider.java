/*
 * Single-method interface for objects that supply a title string on request.
 */
package ru.zalleno.vibro.callbacks;

public interface TitleProvider {
    String getTitle();
}
