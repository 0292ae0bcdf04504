/*
 * One lyric line, pairing a time value with its text.
 */
package com.cynotro.rokk.datatype;

public class Lrc
{
    public long time;
    public String lrcStr;
}
