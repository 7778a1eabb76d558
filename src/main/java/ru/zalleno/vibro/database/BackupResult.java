/*
 * Mutable holder for one backup or restore outcome: status, message resource, text, operation.
 */
package ru.zalleno.vibro.database;

public class BackupResult {
    public int status;
    public int messageId;
    public String message = "";
    public Operation operation;

    public static enum Operation {
        RESTORE,
        BACKUP
    }
}
