/*
 * Builds and drives the game's on-screen controls: a domino tray form with one action button and
 * up to 28 domino buttons, a three-column level picker and a main menu, all drawn into one shared
 * bitmap. update_domino_form syncs the tray with the dominoes whose position is POS_USER, reusing
 * buttons that already show a domino and attaching free ones, then either places them at once or
 * leaves move_dmnss_run to slide them toward per-button targets. Taps on the tray go through
 * onClickdmns, which picks a table side, disables the form and publishes the choice in
 * Game.GameAPI.act and act_side. showBmp and hideBmp start misc_ui_task, which moves bmp_y toward
 * bmp_end_y through iterMoveForm. init_ui must run first, since the other methods use the forms
 * and buttons it creates.
 */
package com.bellevio.bellevio;

import android.graphics.Bitmap;
import android.graphics.Color;

public class UI {

	public static UIForm.UIButton level_btn;
	public static UIForm level_form, dmns_form, menu_form;
	public static UIForm.UILabel main_menu_label;

	public static Bitmap bmp_ui;

	/**
	 * Number of leading entries of user_dmns that are valid; recounted on every domino update.
	 */
	public static int col_user_dmns = 0;

	private static int ui_dmns_top_margin;
	private static int ui_dmns_height;
	private static int ui_dmns_width;
	private static int dmns_btn_min_speed;
	private static int dmns_form_margin;

	private static Game.GameAPI ga;
	private static Game.GameTable tbl;

	/**
	 * Slot 0 is the action button; slots 1 to 28 are domino buttons, and a domino slot whose form
	 * is null is free for reuse.
	 */
	public static final UIForm.UIButton[] dmns_btn = new UIForm.UIButton[29];

	public static void hide_act_button() {
		// A target one and a half widths left of the form makes move_dmnss_run slide the button
		// off screen, and it is made invisible once it stops with x1 below zero.
		dmns_btn_need_x[0] = (int) (-1.5F * dmns_btn[0].width);
		UI.dmns_form.TaskDelay(10);
	}

	/**
	 * Shared click handler for the action button and every domino button: a non-negative tag is a
	 * domino index, a negative tag is the action code set by update_domino_form.
	 */
	public static final UIForm.EventRunnable onClickdmns = new UIForm.EventRunnable() {
		public void run(UIForm.UIView sender, int x, int y) {
			Game.miscActionTask.user_wait_time = 0;
			if (sender.tag > -1) {
				int nom = sender.tag;
				int[] mass;
				// The touched half decides which domino value is tried first: the lower half tries
				// value 1 before value 0.
				if (y > sender.height / 2) {
					mass = new int[] { 1, 0 };
				} else {
					mass = new int[] { 0, 1 };
				}
				int side;
				// On an empty table the domino goes to side 0 without any matching.
				if (Game.GameTable.get_col_on_table() == 0) {
					side = 0;
				} else {
					side = -1;
				}
				// Otherwise the first table side whose open value equals a domino value wins,
				// trying values in mass order and sides 0 then 1 for each; e.g. sides 3 and 5 with
				// domino values 5 and 3 tapped in the upper half gives side 1, because value 0,
				// which is 5, is tried first.
				if (side == -1) {
					for (int k = 0; k < mass.length; k++) {
						for (int j = 0; j < 2; j++) {
							if (Game.GameTable.sides_values[j] == Game.dmns_values[nom][mass[k]]) {
								side = j;
								break;
							}
						}
						if (side != -1) {
							break;
						}
					}//for
				}
				// No match rejects the tap, with a sound only when setting 0 is on, and the form
				// stays enabled for another try.
				if (side == -1) {
					if (Game.SaveState.game_settings[0] == 1) {
						Game.playSound(2, 0, 1F);
					}
					return;
				}
				Game.GameAPI.act_side = side;
			}
			// A valid tap clears the wait flag and disables the form; a tapped domino is hidden at
			// once, while the action button slides away with sound 1.
			sender.form.setWait(false);
			sender.form.enabled = false;
			if (sender.tag > -1) {
				sender.visible = false;
			} else {
				hide_act_button();
				Game.playSound(1, 0, 1F);
			}

			// The tag is published last, so for a domino act_side is already set when act changes.
			Game.GameAPI.act = sender.tag;
		}
	};

	/**
	 * Puts the bitmap just below the screen in state 0 and detaches every domino button, leaving
	 * only the action button on the tray.
	 */
	public static void reset() {
		UI.bmp_y = MainActivity.height + 1;
		UI.bmp_state = 0;
		reset_dmnss();
	}

	public static void reset_dmnss() {
		for (int i = 1; i < dmns_btn.length; i++) {
			if (dmns_btn[i].form != null) {
				UI.dmns_form.deleteView(dmns_btn[i]);
			}
		}// for
	}

	/**
	 * Per-button target coordinates, indexed like dmns_btn.
	 */
	private static int[] dmns_btn_need_x = new int[dmns_btn.length];
	private static int[] dmns_btn_need_y = new int[dmns_btn.length];
	/**
	 * Indices of the domino buttons attached to dmns_form; only the first col_used_btn entries are
	 * valid.
	 */
	private static int[] used_btn = new int[36];
	private static int col_used_btn = 0;
	public static final int[] user_dmns = new int[Game.dmns_bmp.length];

	/**
	 * Each call moves the action button and every attached domino half the remaining way to its
	 * target, snapping when closer than dmns_btn_min_speed; e.g. with a minimum of 7 a gap of 40
	 * closes in steps of 20, 10 and 5, then the last 5 snaps.
	 */
	private static Runnable move_dmnss_run = new Runnable() {
		public void run() {
			int y, dy, dx, nom;
			int x;
			boolean finish = true;
			// Index -1 stands for the action button, slot 0, so it moves together with the listed
			// dominoes.
			for (int i = -1; i < col_used_btn; i++) {
				if (i == -1) {
					nom = 0;
				} else {
					nom = used_btn[i];
				}
				y = dmns_btn[nom].y1;
				x = dmns_btn[nom].x1;
				dy = dmns_btn_need_y[nom] - y;
				dx = dmns_btn_need_x[nom] - x;
				if (dx != 0 || dy != 0) {
					finish = false;
					if (Math.abs(dx) < dmns_btn_min_speed) {
						dmns_btn[nom].x1 = dmns_btn_need_x[nom];
					} else {
						dmns_btn[nom].x1 += dx / 2;
					}
					if (Math.abs(dy) < dmns_btn_min_speed) {
						dmns_btn[nom].y1 = dmns_btn_need_y[nom];
					} else {
						dmns_btn[nom].y1 += dy / 2;
					}
					dmns_btn[nom].x2 = dmns_btn[nom].x1 + dmns_btn[nom].width;
					dmns_btn[nom].y2 = dmns_btn[nom].y1 + dmns_btn[nom].height;
				}
			}//for (int i=-1;i<col_used_btn;i++)
			dmns_form.Redraw();
			// Only when no button moved in this call is the animation wound down and the action
			// button hidden if it ended left of the form.
			if (finish) {
				if (dmns_btn[0].x1 < 0) {
					dmns_btn[0].visible = false;
				}
				dmns_form.TaskDelay(-1);
				dmns_form.setWait(false);
			}
		}// run()
	};

	/**
	 * Passing -999 re-lays out the user's dominoes; any other value updates the action button,
	 * where -3, -4 and -5 choose its caption and tag and other codes leave both unchanged. Without
	 * anim every button is set in place and the form redrawn; the form itself is returned as the
	 * task.
	 */
	public static MainActivity.Task update_domino_form(int _act_btn, boolean anim) {
		int i;

		// Buttons hidden by a tap are detached first, which frees their slots for reuse below.
		for (i = 1; i < dmns_btn.length; i++) {
			if (!dmns_btn[i].visible && dmns_btn[i].form != null) {
				UI.dmns_form.deleteView(dmns_btn[i]);
			}
		}//for

		if (_act_btn != -999) {//button show/hide
			String[] act_btn_str = null;
			if (_act_btn == -3) {
				act_btn_str = act_btn_values[0];
				dmns_btn[0].tag = -3;
			}
			if (_act_btn == -4) {
				act_btn_str = act_btn_values[1];
				dmns_btn[0].tag = -4;
			}
			if (_act_btn == -5) {
				act_btn_str = act_btn_values[2];
				dmns_btn[0].tag = -5;
			}
			// Each caption is wrapped in a one-element array because setText takes a String array.
			if (act_btn_str != null) {
				dmns_btn[0].setText(act_btn_str);
			}
			// The action button slides in from just off the left edge (without anim it is put in
			// place at once). If it is already visible, its caption changes in place and nothing
			// animates.
			if (!dmns_btn[0].visible) {
				dmns_btn[0].setPosition(anim ? -dmns_btn[0].width : dmns_form_margin, dmns_form_margin);
				dmns_btn_need_x[0] = dmns_form_margin;
				dmns_btn_need_y[0] = dmns_form_margin;
				dmns_btn[0].visible = true;
			} else {
				anim = false;
			}
		} else {//dmns update
			col_user_dmns = 0;
			for (i = 0; i < Game.dmns_pos.length; i++) {
				if (Game.dmns_pos[i] == Game.POS_USER) {
					user_dmns[col_user_dmns] = i;
					col_user_dmns++;
				}
			}
			Game.Generat_Things.generate_domino_thing(Game.POS_USER, col_user_dmns);

			// The list of attached buttons is rebuilt so the search below can match existing
			// buttons by tag.
			col_used_btn = 0;

			for (i = 1; i < dmns_btn.length; i++) {
				if (dmns_btn[i].form != null) {
					used_btn[col_used_btn] = i;
					col_used_btn++;
				}
			}//for (i=1;i<dmns_btn.length;i++)

			int crd, nom_btn;
			int dmnss_width = col_user_dmns * ui_dmns_width;
			int dmnss_place_width = dmns_form.width - dmns_form_margin * 2;
			int dx = dmnss_place_width - dmnss_width;
			// Spare width is shared among count plus one gaps, overflow among count minus one
			// overlaps, and the gap is capped at the margin. E.g. form width 720, margin 28,
			// domino width 172: seven dominoes need 1204 of 664 pixels, so dx is -540/6 = -90 and
			// the last one ends exactly at 692; three dominoes give 148/4 = 37, capped to 28.
			dx = dx / ((dx > 0 ? 1 : -1) + col_user_dmns);
			if (dx > dmns_form_margin) {
				dx = dmns_form_margin;
			}
			for (i = 0; i < col_user_dmns; i++) {
				crd = user_dmns[i];
				boolean add_dmns = false;
				nom_btn = -1;
				// A button already showing this domino keeps its slot and only slides to its new
				// x.
				for (int i2 = 0; i2 < col_used_btn; i2++) {
					if (dmns_btn[used_btn[i2]].visible && dmns_btn[used_btn[i2]].tag == crd) {
						nom_btn = used_btn[i2];
						break;
					}
				}//for (int i2=0;i2<col_used_btn;i2++)
				// Otherwise the first free slot takes the domino's bitmap and is attached to the
				// form.
				if (nom_btn == -1) {
					for (int i2 = 1; i2 < dmns_btn.length; i2++) {
						if (dmns_btn[i2].form == null) {
							add_dmns = true;
							nom_btn = i2;
							dmns_btn[nom_btn].tag = crd;
							dmns_btn[nom_btn].setBmp(Game.dmns_bmp[user_dmns[i]], false, true);
							UI.dmns_form.addView(dmns_btn[nom_btn]);
							dmns_btn[nom_btn].visible = true;
							used_btn[col_used_btn] = i2;
							col_used_btn++;
							break;
						}// if (dmns_btn[i2].form == null)
					}//for (int i2=1;i2<dmns_btn.length;i2++)
				}//if (nom_btn== -1)
				dmns_btn_need_x[nom_btn] = dmns_form_margin + (ui_dmns_width + dx) * i;
				// New dominoes start at the screen's bottom edge and rise to the row below the
				// action button; existing ones keep their current target y.
				if (add_dmns) {
					dmns_btn[nom_btn].x1 = dmns_btn_need_x[nom_btn];
					dmns_btn[nom_btn].y1 = MainActivity.height;
					dmns_btn_need_y[nom_btn] = ui_dmns_top_margin;
				}
				// Tab order follows hand order, after the action button's index 0.
				dmns_btn[nom_btn].tab_index = i + 1;
				dmns_btn[nom_btn].set_pressed(false);

				if (!anim) {
					dmns_btn[nom_btn].setPosition(dmns_btn_need_x[nom_btn], dmns_btn_need_y[nom_btn]);
				}
			}//for (int i=0;i<col_user_dmns;i++)

		}// if else(_act_btn != -999)

		UI.dmns_form.sort_tab_index();

		if (anim) {
			UI.dmns_form.TaskDelay(10);
		} else {
			UI.dmns_form.Redraw();
		}

		return UI.dmns_form;
	}

	/**
	 * Smallest per-tick step of the bitmap slide: screen height divided by 80, but at least 1.
	 */
	public static int bmp_min_dy;

	public static int bmp_end_y;
	/**
	 * 0 idle, 1 sliding up, 2 shown, 3 sliding down.
	 */
	public static int bmp_state;
	public static int bmp_y;

	public static int bmp_user_height;

	/**
	 * The target y is the screen height minus the form's bottom edge, e.g. 1280 - 576 = 704 for
	 * the tray on a 1280-high screen; the first step from 1281 is then -577/10 = -57.
	 */
	public static void showBmp(UIForm form, boolean snd) {
		bmp_y = MainActivity.height + 1;
		int dy;
		if (form != null) {
			dy = form.y + form.height;
		} else {
			dy = bmp_user_height;
		}
		bmp_end_y = MainActivity.height - dy;
		bmp_state = 1;//show
		misc_ui_task.wait = true;
		misc_ui_task.Start(10);
		if (Game.SaveState.game_settings[0] == 1 && snd) {
			Game.playSound(6, 0, 1F);
		}
	}

	/**
	 * The target lies half of the form's height below the screen, but iterMoveForm goes idle as
	 * soon as bmp_y passes the screen height; a running task is re-delayed rather than started
	 * again.
	 */
	public static void hideBmp(UIForm form, boolean snd) {
		int dy;
		if (form != null) {
			dy = form.height;
		} else {
			dy = bmp_user_height;
		}
		bmp_end_y = MainActivity.height + dy / 2;
		bmp_state = 3;//hide
		misc_ui_task.wait = true;
		if (!misc_ui_task.runing) {
			misc_ui_task.Start(10);
		} else {
			misc_ui_task.TaskDelay(10);
		}

	}

	/**
	 * On a finished step bmp_y snaps to its target, a show becomes state 2 and the task stops on
	 * the next tick, and a hide that reached state 0 stops at once.
	 */
	protected static MainActivity.Task misc_ui_task = new MainActivity.Task(new Runnable() {
		public void run() {
			if (bmp_state != 2) {
				if (iterMoveForm()) {
					bmp_y = bmp_end_y;
					if (bmp_state == 1) {
						bmp_state = 2;
					}
					if (bmp_state == 0) {
						misc_ui_task.Stop(false);
					}
				}
			} else {
				misc_ui_task.Stop(false);
			}
		}
	});

	private static final String[] act_btn_values_ = Game.GameAPI.getMassResStr(R.string.act_btn_values);

	private static final String[][] act_btn_values = { { act_btn_values_[0] }, { act_btn_values_[1] },
			{ act_btn_values_[2] } };

	public static final UIForm.UILabel[] lab_names = new UIForm.UILabel[3];

	public static final UIForm.UILabel[] lab_descr = new UIForm.UILabel[3];

	private static final String[] str_names = Game.GameAPI.getMassResStr(R.string.bot_names);

	private static final String[][] str_descr = {

	Game.GameAPI.getMassResStr(R.string.bot0_descr),
			Game.GameAPI.getMassResStr(R.string.bot1_descr),
			Game.GameAPI.getMassResStr(R.string.bot2_descr) };

	public static void init_ui() {
		bmp_min_dy = MainActivity.height / 80;
		if (bmp_min_dy < 1) {
			bmp_min_dy = 1;
		}

		// One full-width bitmap, 85% of the screen high, is given to all three forms.
		bmp_ui = Bitmap.createBitmap(MainActivity.width, (int) (0.85F * MainActivity.height),
				Bitmap.Config.ARGB_8888);
		dmns_form = new UIForm(0, 0, MainActivity.width, (int) (0.45F * MainActivity.height));
		dmns_form.setBmp(UI.bmp_ui);
		dmns_form.draw_style = 0;
		dmns_form.user = 0;
		dmns_form.touch_task.user = 0;
		dmns_form.run = move_dmnss_run;

		// A moving button closer than one percent of the form's width to its target snaps there.
		dmns_btn_min_speed = (int) (0.01F * dmns_form.width);
		if (dmns_btn_min_speed < 1) {
			dmns_btn_min_speed = 1;
		}

		dmns_form_margin = (int) (0.05F * dmns_form.height);//5% of form.height
		int btn_w = (int) (0.2F * dmns_form.width);//20% of form.width
		int btn_h = (int) (0.35F * dmns_form.height);//35% of form.height

		dmns_btn[0] = new UIForm.UIButton(dmns_form_margin, dmns_form_margin, btn_w, btn_h);
		dmns_btn[0].onClick1 = onClickdmns;

		dmns_btn[0].setTextSize(0.5F * btn_h);
		dmns_btn[0].tab_index = 0;
		dmns_form.addView(dmns_btn[0]);

		// Dominoes sit one margin below the action button, with a width half their height.
		ui_dmns_top_margin = dmns_form_margin * 2 + dmns_btn[0].height;//apply top position domino
		ui_dmns_height = (int) (0.6F * dmns_form.height);//60% of form.height
		ui_dmns_width = ui_dmns_height / 2;//30% of form.height

		//init dominos buttons
		for (int i = 1; i < dmns_btn.length; i++) {
			// These buttons are not added to the form here, so each starts as a free slot.
			dmns_btn[i] = new UIForm.UIButton();
			dmns_btn[i].setSize(0, ui_dmns_top_margin, ui_dmns_width, ui_dmns_height);
			dmns_btn[i].click_anim_delay = 50;
			dmns_btn[i].onClick1 = onClickdmns;
		}//for

		//--- level select form
		level_form = new UIForm(0, 0, MainActivity.width, (int) (0.5F * MainActivity.height));//full width, 50% of height
		level_form.setBmp(UI.bmp_ui);
		level_form.draw_style = 1;
		level_form.color = Color.rgb(0, 150, 0);

		// Three equal columns, one per level, each a name label over a description.
		int h_names = (int) (0.25F * level_form.height);//25% of form.height
		int w3 = level_form.width / 3;//1/3 of form.width (33%)
		int h_descr = (int) (0.40F * level_form.height);//40%
		int y_descr = h_names;

		float fs_names = 0.055F * level_form.width;
		float fs_descr = 0.025F * level_form.width;
		for (int i = 0; i < 3; i++) {
			//l_names
			lab_names[i] = new UIForm.UILabel(str_names[i], w3 * i, 0, w3, h_names);
			lab_names[i].setTextSize(fs_names);
			lab_names[i].text_shodow = true;
			level_form.addView(lab_names[i]);
			//l_descr
			lab_descr[i] = new UIForm.UILabel(w3 * i, y_descr, w3, h_descr);
			lab_descr[i].setText(str_descr[i]);
			lab_descr[i].setTextSize(fs_descr);
			level_form.addView(lab_descr[i]);
		}//for

		String[][] strs_ = new String[4][];
		strs_[0] = new String[] { Game.GameAPI.getResStr(R.string.main_menu_btn0) };
		strs_[1] = Game.GameAPI.getMassResStr(R.string.main_menu_btn1);
		strs_[2] = Game.GameAPI.getMassResStr(R.string.main_menu_btn2);
		strs_[3] = Game.GameAPI.getMassResStr(R.string.main_menu_btn3);

		//b_level
		level_btn = new UIForm.UIButton(strs_[0][0], 0, y_descr + h_descr + (level_form.height - y_descr - h_descr
				- h_names) / 2, w3 * 2 / 3, h_names);//2/3 of a column wide, h_names high

		// The level button is two thirds of a column wide and centred in the 35% of height left
		// under the descriptions; prepare_level_form moves it under the chosen column.
		level_btn.onClick1 = new UIForm.EventRunnable() {
			public void run(UIForm.UIView sender, int x, int y) {
				Game.playSound(0, 0, 1F);
				level_form.hide(false);
			}
		};
		level_btn.setTextSize(0.4F * btn_h);
		level_form.addView(level_btn);

		//---menu
		menu_form = new UIForm(0, 0, MainActivity.width, (int) (0.85F * MainActivity.height));
		menu_form.setBmp(UI.bmp_ui);
		menu_form.draw_style = 0;
		menu_form.touch_task.user = 0;
		int menu_lbl_height_0 = (int) (0.5F * MainActivity.height);
		UIForm.UILabel main_menu_label_0 = new UIForm.UILabel(0, 0, menu_form.width, menu_lbl_height_0);
		main_menu_label_0.text_shodow = true;
		main_menu_label_0.disabl_text_color = Color.rgb(200, 0, 0);
		main_menu_label_0.setText(Game.GameAPI.getMassResStr(R.string.menu_title));
		main_menu_label_0.setTextSize(0.4F * menu_lbl_height_0);
		menu_form.addView(main_menu_label_0);

		int menu_lbl_height = (int) (0.07F * MainActivity.height);
		main_menu_label = new UIForm.UILabel(0, menu_lbl_height_0, menu_form.width, menu_lbl_height);
		main_menu_label.text_shodow = true;
		main_menu_label.disabl_text_color = Color.rgb(0, 150, 0);
		main_menu_label.setTextSize(menu_lbl_height);
		menu_form.addView(main_menu_label);

		//create buttons menu
		int menu_btn_width = (int) (0.22F * menu_form.width);
		// Four buttons 22% wide leave 12% of the width for five equal gaps of about 2.4%; one gap
		// also separates the buttons from the labels above and the form's bottom edge.
		int menu_btn_dx = (menu_form.width - menu_btn_width * 4) / 5;
		int menu_btn_height = menu_form.height - menu_lbl_height_0 - menu_lbl_height - menu_btn_dx * 2;
		//create event
		UIForm.EventRunnable btn_ev = new UIForm.EventRunnable() {
			public void run(UIForm.UIView sender, int x, int y) {
				// Flips the setting at the button's tag between 0 and 1, saves at once and shows
				// on as black text, off as light grey.
				int set = Game.SaveState.game_settings[sender.tag];
				set = (set == 0) ? 1 : 0;
				Game.SaveState.game_settings[sender.tag] = set;
				Game.SaveState.save_game_settings();
				set = (set == 1) ? Color.BLACK : Color.LTGRAY;
				sender.enabl_text_color = set;
				Game.playSound(1, 0, 1F);
			}
		};
		UIForm.UIButton btn;
		float ts;//text-size
		for (int i = 0; i < 4; i++) {
			btn = new UIForm.UIButton((menu_btn_dx + menu_btn_width) * i + menu_btn_dx, menu_lbl_height_0
					+ menu_lbl_height + menu_btn_dx, menu_btn_width, menu_btn_height);
			btn.setText(strs_[i]);
			// Button 0 closes the menu; buttons 1 to 3 map to settings 0 to 2 through their tag.
			if (i == 0) {
				btn.onClick1 = new UIForm.EventRunnable() {
					public void run(UIForm.UIView sender, int x, int y) {
						Game.playSound(0, 0, 1F);
						menu_form.hide(false);
					}
				};
				ts = 0.25F * menu_btn_width;
				btn.color = Color.YELLOW;
			} else {
				btn.onClick1 = btn_ev;
				btn.click_anim_delay = 50;
				//set click event will change color
				ts = 0.2F * menu_btn_width;
				//set tag value option
				btn.tag = i - 1;
				//set btn text color
				btn.enabl_text_color = (Game.SaveState.game_settings[i - 1] == 1) ? Color.BLACK : Color.LTGRAY;
			}
			btn.setTextSize(ts);
			menu_form.addView(btn);
		}//for(int i=0;i<4;i++)
	}//init_ui

	/**
	 * Moves the level button under the saved level's column, highlights that column's labels and
	 * dims the others.
	 */
	public static void prepare_level_form() {
		int w3 = level_form.width / 3;
		int dx = (w3 - level_btn.width) / 2;
		// E.g. width 720 gives columns of 240 and a button 160 wide, so level 1 puts it at x 240 +
		// 40 = 280.
		level_btn.setPosition(Game.SaveState.get_save_mass(0) * w3 + dx, level_btn.y1);

		for (int i = 0; i < 3; i++) {
			if (i == Game.SaveState.get_save_mass(0)) {
				lab_names[i].disabl_text_color = Color.RED;
				lab_names[i].text_shodow = true;
				lab_descr[i].disabl_text_color = Color.BLACK;
			} else {
				lab_names[i].disabl_text_color = Color.rgb(0, 100, 0);
				lab_names[i].text_shodow = false;
				lab_descr[i].disabl_text_color = Color.rgb(0, 100, 0);
			}
		}

	}

	// returns true when there is nothing to move or the bitmap has passed its target while showing
	public static boolean iterMoveForm() {
		boolean finish = true;

		int dy;
		dy = bmp_end_y - bmp_y;
		// Each step is a tenth of the remaining distance, at least bmp_min_dy, upward when showing
		// and downward when hiding. A hide returns false on every step; passing the screen height
		// sets state 0, so the next call returns true.
		if (dy != 0 && bmp_state != 0) {
			dy = dy / 10;
			if (Math.abs(dy) < bmp_min_dy) {
				if (bmp_state == 1) {
					dy = -bmp_min_dy;
				}
				if (bmp_state == 3) {
					dy = bmp_min_dy;
				}
			}
			bmp_y += dy;
			if (bmp_state != 1 || bmp_y >= bmp_end_y) {
				if (bmp_state == 3 && bmp_y > MainActivity.height) {
					bmp_state = 0;
				}
				finish = false;
			}
		}
		return finish;
	}//iterMoveForm
}
