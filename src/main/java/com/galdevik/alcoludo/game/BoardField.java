/*
 * Holds one task's four text values, set once by the constructor and only read afterwards; nothing
 * is checked or converted.
 */
package com.galdevik.alcoludo.game;

/**
 * One row of the tasks table: the task shown on a board field, its language, and the code and
 * taskAttribute values, which are carried as they are.
 */
public class BoardField {
    private String task;
    private String locale;
    private String code;
    private String taskAttribute;

    /**
     * Nulls are stored as given; ApiTask passes null when a downloaded entry has no code or
     * taskAttribute.
     */
    public BoardField(String task, String locale, String code, String taskAttribute) {
        this.task = task;
        this.locale = locale;
        this.code = code;
        this.taskAttribute = taskAttribute;
    }

    public String getTask() {
        return task;
    }

    public String getLocale() {
        return locale;
    }

    public String getCode() {
        return code;
    }

    public String getTaskAttribute() {
        return taskAttribute;
    }
}
