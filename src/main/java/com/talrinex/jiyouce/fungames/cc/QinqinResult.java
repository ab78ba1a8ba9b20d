package com.talrinex.jiyouce.fungames.cc;

/**
 * Data of the kiss test: the portraits kissed in man/woman mode (picked by 5 - score / 20, so
 * indexes 1..9 are used; loaded from the content host) and the captions (index score / 2 for
 * 0..99, -score / 2 + 49 for negative scores).
 */
public class QinqinResult {
	private static final String PIC = "http://down.funbox.example/img/qinqin_";

	public static String[] manPic = pics("man");
	public static String[] womanPic = pics("woman");

	/** one caption per ten points: 0..9, 10..19, ... 90..99 */
	private static final String[] GOOD = {
			"亲吻技巧生疏，需要磨练啊！",
			"嘴唇刚碰上就躲开了，胆子再大一点嘛",
			"有点紧张，不过还算甜蜜",
			"中规中矩的一吻，及格啦",
			"温柔的一吻，对方脸红了",
			"你的吻让人心跳加速",
			"吻技不错，对方还想再来一次",
			"深情一吻，天长地久",
			"接吻高手，令人陶醉",
			"接吻专家！这一吻让人终生难忘",
	};

	/** one caption per ten points below zero: -1..-9, -10..-19, ... -90..-99 */
	private static final String[] BAD = {
			"差一点就亲到了，再接再厉",
			"亲歪了，只亲到了下巴",
			"牙齿撞到牙齿，好疼",
			"对方偷偷擦了擦嘴",
			"刚吃过大蒜吧？对方跑了",
			"口水太多，对方要换衣服了",
			"接吻菜鸟，请先对着镜子练习",
			"对方宁愿去亲一只青蛙",
			"这一吻把对方吓哭了",
			"史上最差一吻，对方决定出家",
	};

	public static String[] resutl = captions();

	private static String[] pics(String sex) {
		String[] pics = new String[10];
		for (int i = 0; i < pics.length; i++) {
			pics[i] = PIC + sex + i + ".png";
		}
		return pics;
	}

	private static String[] captions() {
		String[] captions = new String[99];
		for (int i = 0; i < captions.length; i++) {
			captions[i] = i < 50 ? GOOD[i / 5] : BAD[(i - 49) / 5];
		}
		return captions;
	}
}
