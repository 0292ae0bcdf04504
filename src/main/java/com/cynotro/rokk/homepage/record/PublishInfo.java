package com.cynotro.rokk.homepage.record;

import com.cynotro.common.datacenter.network.BaseType;

/**
 * Data for one publish job. state holds one of the STATE_* values, content starts empty and
 * videoLength starts at 0.
 */
public class PublishInfo extends BaseType {
	public static final int STATE_IDEL = 0; // 初始状态
	public static final int STATE_UPLOADING = 1; // 上传中
	public static final int STATE_UPLOADED = 2; // 上传完毕
	public static final int STATE_PUBLISHING = 3; // 发表中
	public static final int STATE_PUBLISHED = 4; // 发表完毕


	public int type;
	public String filePath; // 文件路径
	public String posterPath; // 封面路径
	public String content = "";
	public long startTime; // 开始时间
	public int state; // 状态：0 - 初始状态，1 - 上传中，2 - 上传完毕，3 - 发表中，4 - 发表完毕
	public int videoLength = 0;
	public String fileUrl;
	public String posterUrl;
	public String rokkId;
}
