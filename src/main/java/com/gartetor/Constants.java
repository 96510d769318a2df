package com.gartetor;

public class Constants {

    /**
     * 应用模式：0 日间模式（默认），1 夜间模式
     */
    public static int KEY_APP_MODE = 0;
}
