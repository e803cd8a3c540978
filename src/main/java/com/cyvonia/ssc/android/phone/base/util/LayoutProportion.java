/*
 * Turns a window size into pixel sizes for UI elements by scaling a 640x960 reference design. The
 * constructor picks the scaling mode from the aspect ratio and derives a layout width, a layout
 * height and a scale factor. It then fills every public final field from fixed ratios of those, so
 * all values are set once the object is built. Some sizes come from other derived sizes: titleH
 * feeds title_back and select_titleH, itemH feeds face, more_itemH feeds item_enter and
 * popu_grid_itemW feeds popu_grid_itemH, so their order in the constructor matters.
 */
package com.cyvonia.ssc.android.phone.base.util;

import java.io.Serializable;

/**
 * 布局设置，按布局的比例动态
 * 
 */
public class LayoutProportion implements Serializable {
	private static final long serialVersionUID = 5957084069457165445L;
	/**
	 * 控件在其布局下的位置（左、中、右）
	 */
	public static final int RIGHT = 2;
	public static final int CENTER = 1;
	public static final int LEFT = 0;
	private final float titleHRate = 0.09f;
	private final float bottomHRate = 0.09f;
	private final float tableRowHRate = 97 / 960f;
	private final float bindLogoAboveHRate = 0.21889f;
	private final float bindLogoBelowHRate = 0.1102f;
	private final float title_backH_rate = 0.45f;
	private final float itemH_rate = 0.1134f;
	private final float face_rate = 0.6f;
	private final float staff_headHRate = 0.0832325f;
	private final float titleW_rate = 0.2f;
	private final float topH_rate = 0.0938f;
	private final float select_titleHRate = 0.55f;
	private final float searchH_rate = 0.0838f;
	private final float appraise_btn_wRate = 0.202315f;
	private final float submitHRate = 82 / 960.0f;
	private final float submitWRate = 0.9090625f;
	private final float variableBtnHRate = 0.036809213f;
	private final float isShareCbRate = 0.0294478527f;
	private final float item_enterH_rate = 0.5f;

	private final float itemHW_rate = 0.1471f;// item相对于button的高宽度 in
												// newmessage

	/**
	 * 一级的菜单项的宽 高 的比例
	 */
	private final float itemW_rate = 0.9444f;
	/**
	 * Pixels per reference unit: layout width over 640 or layout height over 960, depending on
	 * which branch ran; the constructor's own sizes do not use it.
	 */
	public final float rate;

	private final float profile_itemW_rate = 0.9444f;
	private final float profile_faceW_rate = 0.1471f;// profile 头像大小 占 item
														// 的比例
	private final float popu_grid_itemH_rate = 0.32f; // winsize选择菜单中 grid
														// item的高度 占 item 宽度
	private final float popu_grid_itemW_rate = 0.251f;

	public final int statusH;
	public final int screenH;
	public final int screenW;

	/**
	 * 按比例后的布局的宽,如果布局的高度是2:3那么就按宽度来缩放；否则按高度缩放
	 */
	public final int layoutW;

	/**
	 * 按比例后的布局的高,如果布局的高度是2:3那么就按宽度缩放布局的高；否则按高度缩放的布局高为屏幕的高
	 */
	public final int layoutH;

	/*以下按布局的宽高比例计算除大小；*/
	/**
	 * 底部的 空余 偏移
	 */
	public final int bottomMargin;
	/** 标题栏高度 */
	public final int titleH;
	/** 导航栏高度 */
	public final int bottomH;
	/** title 退会 高宽 */
	public final int title_back;
	public final int title_backH;
	public final int title_backW;
	/** TableRow高度 */
	public final int tableRowH;
	/**
	 * bind_logo_above 高
	 */
	public final int bind_logo_aboveH;
	/**
	 * bind_logo_below 高
	 */
	public final int bind_logo_belowH;
	/** 操作的按钮 高宽 */
	public final int submitH;
	public final int submitW;
	/** 变量按钮高度 */
	public final int variableBtnH;
	/** 通过applyforusage界面 中 共享多选框 高度 */
	public final int isShareCbH;
	/**
	 * 一级 菜单 H W
	 */
	public final int more_itemH;
	/**
	 * 二级菜单 enter 的高宽
	 */
	public final int item_enter;

	/*以下按布局高的比例计算除大小 ； 即按高度来换算 ；*/

	/** 主页员工头像宽高 */
	public final int staff_headH;
	/** 主页 具体列表的item宽高 */
	public final int itemH;
	public final int face;
	/** 主页 首页的 高度 宽度 */
	public final int topH;
	public final int titleW;
	/** 标题栏选框的高度 */
	public final int select_titleH;
	/** 搜索栏高 */
	public final int searchH;
	public final int appraise_btn_w;
	/* 布局高度减去两倍搜索栏高度 */
	public final int sideBarH;

	/** profile 头像大小 */
	public final int profile_face;

	/** winsize选择菜单中 grid item的高度 ，宽度 */
	public final int popu_grid_itemW;
	public final int popu_grid_itemH;

	/**
	 * 构建
	 * 
	 * @param scr_h
	 *            窗口高度
	 * @param scr_w
	 *            窗口宽度
	 * @param sbarH
	 *            状态栏高度
	 */
	public LayoutProportion(int scr_h, int scr_w, int sbarH) {
		statusH = sbarH;

		screenH = scr_h;// 窗口总高度
		screenW = scr_w;// 窗口总宽度
		/*
		 * 使用高宽比来确定哪种布局，以哪种方式计算尺寸；这是因为在测试中有的手机没有虚拟按键，而有的手机有虚拟按键；
		 * 没有虚拟按键的手机跟上贴的高宽比接近，有虚拟按键的则高度接近原始的高度；所以这里使用宽高比 来计算布局尺寸 减去不必要的虚拟按键；
		 */
		if (((float) scr_h / scr_w) >= 3 / 2f) {// 参照640*960的屏幕为准，算比例
			layoutW = scr_w;

			rate = layoutW / 640f;
			layoutH = (int) (1.5f * layoutW);// 得到用来计算布局的 宽高；
			bottomMargin = (scr_h - layoutH) / 2;
			// 计算切割屏幕的填充剩余部分；

		} else {
			// 若手机屏幕高宽比小于2：3则按窗口高度来缩放布局
			layoutH = scr_h;

			// Wider windows are scaled by height: 900x1280 (ratio 1.42) keeps layoutH 1280 and
			// gives rate 1.333, layoutW (int)(0.66667*1280) = 853 and no bottom margin.
			rate = layoutH / 960f;
			layoutW = (int) (0.66667f * layoutH);// 得到用来计算布局的 宽高；
			bottomMargin = 0;
		}

		// 计算按比例得到的除大小
		// 以下小部件 按布局的宽 高比例计算
		titleH = (int) (0.09f * layoutH);
		bottomH = (int) (bottomHRate * layoutH);
		title_back = (int) (title_backH_rate * titleH);
		// Integer arithmetic: with titleH 145, title_backH is 72 and title_backW is 435/11 = 39.
		title_backH = titleH * 1 / 2;
		title_backW = titleH * 3 / 11;

		// 以下按布局的高度来计算
		tableRowH = (int) (tableRowHRate * layoutH);
		bind_logo_aboveH = (int) (bindLogoAboveHRate * layoutH);
		bind_logo_belowH = (int) (bindLogoBelowHRate * layoutH);
		submitH = (int) (submitHRate * layoutH);
		submitW = (int) (submitWRate * layoutW);

		variableBtnH = (int) (layoutH * variableBtnHRate);
		isShareCbH = (int) (layoutH * isShareCbRate);
		// Width based: 0.9444 * 0.1471 of layoutW, about 13.9%, so layoutW 1080 gives 150 and
		// item_enter then 75. profile_face uses the same product.
		more_itemH = (int) (itemW_rate * layoutW * profile_faceW_rate);
		item_enter = (int) (more_itemH * item_enterH_rate);

		// 以下按布局的高 宽比例计算
		staff_headH = (int) (staff_headHRate * layoutH);
		itemH = (int) (layoutH * itemH_rate);
		face = (int) (face_rate * itemH);
		topH = (int) (layoutH * topH_rate);
		titleW = (int) (layoutW * titleW_rate);
		select_titleH = (int) (titleH * select_titleHRate);
		searchH = (int) (layoutH * searchH_rate);
		appraise_btn_w = (int) (layoutW * appraise_btn_wRate);
		// Height left after two search bars: layoutH 1620 with searchH 135 gives 1350.
		sideBarH = layoutH - 2 * searchH;

		profile_face = (int) (layoutW * profile_itemW_rate * profile_faceW_rate);

		popu_grid_itemW = (int) (layoutW * popu_grid_itemW_rate);
		// Chained from the truncated width: layoutW 1080 gives popu_grid_itemW 271 and
		// popu_grid_itemH (int)(271*0.32) = 86.
		popu_grid_itemH = (int) (popu_grid_itemW * popu_grid_itemH_rate);
	}
}
