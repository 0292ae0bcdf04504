/*
 * Turns LRC-style lyric text into a flat list of Lrc entries, one per timestamp tag. parseLyric
 * splits the text on newlines and passes each line to parseLyricLine. parseLyricLine drops lines
 * that don't match the tag form and expands a line with several tags into several entries that
 * share one text. parseTime converts one tag body to milliseconds.
 */
package com.cynotro.rokk.tool.util;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.datatype.Lrc;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser {

	public static List<Lrc> parseLyric(String lyric) {
		List<Lrc> lyrics = new LinkedList<Lrc>();

		Logger.logDebug("lyric2 = " + lyric);
		// A null lyric throws here. Output order follows line order first and tag order within a
		// line, with no sorting by time.
		String[] strings = lyric.split("\n");

		for (int i = 0; i < strings.length; i++) {
			List<Lrc> items = parseLyricLine(strings[i]);
			if (items != null) {
				lyrics.addAll(items);
			}
		}

		return lyrics;
	}

	public static List<Lrc> parseLyricLine(String lyricLine) {
		// 此正则匹配以数字开头的中括号标签、后面还有内容的行，比如“[11:22.33]歌词”
		Pattern pat = Pattern.compile("\\[\\d.+\\].+");
		Matcher mat = pat.matcher(lyricLine);

		boolean lyricFormat = mat.matches();
		if (!lyricFormat) {
			return null;
		}

		List<Lrc> lrcs = null;
		// Removing every '[' turns "[00:01.00][00:05.00]Hi" into "00:01.00]00:05.00]Hi", so ']'
		// alone separates the pieces.
		lyricLine = lyricLine.replaceAll("\\[", "");

		// String.split drops trailing empty strings, so a tags-only line such as
		// "[00:01.00][00:02.00]" gets a space appended and yields entries whose text is " ".
		if (lyricLine.endsWith("]")) {
			lyricLine += " ";
		}

		String[] lrcDataStrings = lyricLine.split("\\]");
		int stringNum = lrcDataStrings.length;

		// stringNum最小值是1
		if (stringNum > 0) {
			lrcs = new LinkedList<Lrc>();
			// 前若干个是时间，最后那个是歌词
			if (stringNum == 1) {
				Lrc lyricData = new Lrc();
				lyricData.time = parseTime(lrcDataStrings[0]);
				lyricData.lrcStr = "";
				lrcs.add(lyricData);
			} else {
				// Each piece except the last is a time, and the last piece is the text.
				// "00:01.00]00:05.00]Hi" gives two entries, at 1000 and 5000 ms, both with the
				// text "Hi".
				for (int i = 0; i < stringNum - 1; i++) {
					// 需要new来生成不同的Lrc对象
					Lrc lyricData = new Lrc();

					lyricData.time = parseTime(lrcDataStrings[i]);
					// 最后一个字符串是歌词
					lyricData.lrcStr = lrcDataStrings[stringNum - 1];

					lrcs.add(lyricData);
				}
			}
		}

		return lrcs;
	}

	public static Long parseTime(String lyricTime) {
		// lyricTime 格式为: 04:40.89或者03:19.85
		String[] timeStrings = lyricTime.split(":");
		// "04:40.89" splits into "04" and "40.89", then into "40" and "89". A tag without ':' or
		// '.' throws ArrayIndexOutOfBoundsException, and a part with no digits throws
		// NumberFormatException.
		String[] milsStrings = timeStrings[1].split("\\.");

		long min = Long.parseLong(timeStrings[0].replaceAll("\\D+", "")
				.replaceAll("\r", "").replaceAll("\n", "").trim());
		long sec = Long.parseLong(milsStrings[0].replaceAll("\\D+", "")
				.replaceAll("\r", "").replaceAll("\n", "").trim());
		long mil = Long.parseLong(milsStrings[1].replaceAll("\\D+", "")
				.replaceAll("\r", "").replaceAll("\n", "").trim());

		// The fraction is counted as hundredths. 4*60000 + 40*1000 + 89*10 = 280890 ms, and a
		// three-digit fraction "123" adds 1230 ms.
		return min * 60 * 1000 + sec * 1000 + mil * 10;
	}
}
