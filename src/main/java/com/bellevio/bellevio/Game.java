/*
 * Keeps the shared static state of a two-player domino match between the user and a computer
 * opponent, and draws the match each frame. Init loads the image and sound packs, sizes the 28
 * tile bitmaps and then sets up the nested helpers and restores any saved match. The static arrays
 * dmns_pos and dmns_values say where each tile is and which two pip counts it carries, and
 * SaveState, GameTable, GameAPI, Generat_Things and CPU_dmns_bmp all read and change them.
 * GameTable animates tiles between the hands, the bazar row and the chain, and GameAPI holds the
 * actions the game scripts call, including the computer's choice of move. SaveState stores
 * settings and the match in SharedPreferences as comma-separated integers, and sound runs through
 * one SoundPool that is loaded in two stages.
 */
package com.bellevio.bellevio;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Random;

public class Game {
    public static Bitmap bmp_man_shadow;
    /**
     * Recoloured copy of rubah_bmp_orig, rebuilt by redraw_dmns for each level; Generat_Things
     * stacks it to draw the tiles a person holds.
     */
    public static Bitmap rubah_bmp;
    public static Bitmap rubah_bmp_orig;
    public static Bitmap dot_bmp_orig;
    /**
     * Recoloured copy of face_bmp_orig without the divider line or pips; GameTable draws it for
     * tiles lying in the bazar row and for tiles moving out of it.
     */
    public static Bitmap face_bmp;
    public static Bitmap face_bmp_orig;
    public static Bitmap fon_game_bmp;
    /**
     * Size of one tile bitmap, taken from the unscaled face image; all 28 entries of dmns_bmp
     * share it, and the pip layout in redraw_dmns expects the height to be about twice the width.
     */
    public static int dmns_width_r;
    public static int dmns_height_r;
    public static final Random rnd = new Random();
    /**
     * Tile bitmaps in the order redraw_dmns fills them: index 0 is 0-0, 1 is 0-1, up to 6 for 0-6,
     * then 7 for 1-1, ending at 27 for 6-6.
     */
    public static final Bitmap[] dmns_bmp = new Bitmap[28];
    /**
     * dmns_values[i] holds {upper pips, lower pips} of tile i; the upper value is never larger
     * than the lower one, because the inner loop in redraw_dmns starts at the outer value.
     */
    public static final int[][] dmns_values = new int[dmns_bmp.length][2];
    /**
     * Location of each tile: POS_USER or POS_CPU for a hand, POS_BAZAR for the draw pile, -999
     * after GameTable.reset, or the chain index that add_domino wrote.
     */
    public static final int[] dmns_pos = new int[dmns_bmp.length];
    /**
     * The single table task; its Runnable is move_card_run, started by take_from_bazar and
     * add_domino and stopped by that Runnable once every moving tile has arrived.
     */
    public static final GameTable tbl = new GameTable(GameTable.move_card_run);
    /**
     * Idle task that makes a random person blink or glance and makes the opponent speak while the
     * user is slow to move.
     */
    public static final MiscActionTask miscActionTask = new MiscActionTask();


    /**
     * Scale of the figures against a 280-pixel-high layout; Init sets it and DrawScene,
     * relod_persons and GameTable.Init multiply by it.
     */
    public static float picman_scal;
    public static PackIMG pics;
    /**
     * Pack for the sound offsets; InitSound sets it to null after the second load stage and
     * reopens it when needed.
     */
    public static PackIMG snds;
    public static Sprite fon_menu_spr;

    /**
     * POS_USER + 2 = 1 and POS_CPU + 2 = 0, which calc_on_fish uses as indexes into
     * last_game_score, and the loop in SaveState.get_state runs from POS_CPU up to -1 to cover
     * both hands.
     */
    public static final int POS_USER = -1;
    public static final int POS_CPU = -2;
    public static final int POS_BAZAR = -99;
    public static Typeface main_font;
    public static PicMan.Animation anim_take_dmns;

    private static MainActivity app;

    //МУЗЫКА
    public static final int SOUND_POOL_MAX_STREAMS = 4;
    /**
     * Indexed by the slot numbers that callers pass to playSound; sounds_id holds SoundPool ids
     * and sounds_vols the volumes already multiplied by edit_volume.
     */
    public static final int[] sounds_id = new int[100];
    public static float sounds_vols[] = new float[100];
    /**
     * 0 while only the two click sounds are loaded and 23 after the second stage; it works both as
     * a flag and as the upper bound for the unload loop.
     */
    private static int sounds_loaded = 0;
    public static SoundPool sound_pool;
    /**
     * Stream id from the latest playSound; stop_all_sounds counts back from it.
     */
    public static int last_stream_id;


    /**
     * Scratch matrix, paint and canvas shared by the drawing code in this file; each user sets the
     * scale or rotation, colour or target bitmap before drawing.
     */
    private static final Matrix tmp_matrix = new Matrix();
    private static final Paint tmp_paint = new Paint();
    private static final Canvas tmp_canvas = new Canvas();

    /**
     * -1 makes nextScriptIteration choose a new script; OnKey also sets it to -1 when the mode
     * changes.
     */
    public static int scr_res = -1;//результат последнего запуска скрипта

    public static void Init(MainActivity _app) {
        app = _app;
        // Example: a 720-pixel screen height gives 720 / 280 ≈ 2.57, while 300 gives about 1.07,
        // which the check below snaps to exactly 1.0.
        picman_scal = 1.0f * MainActivity.height / 280;

        if (picman_scal >= 0.9f && picman_scal <= 1.1f) {
            picman_scal = 1.0f;
        }

        PicMan.Init(app);

        anim_take_dmns = PicMan.findAnimation("LEFT_HAND_TO_BOTTOM");

        PicMan.pimg = new PackIMG(MainActivity.assets, "IMG.bin", true);
        pics = new PackIMG(MainActivity.assets, "PICS.bin", false);
        snds = new PackIMG(MainActivity.assets, "SNDS.bin", false);

        // The indexes of tbmps follow this array: [4] becomes the menu background sprite and [5]
        // the table background passed to GameTable.Init.
        String[] strs = new String[]{"man_shadow.png", "rubah.png", "dmns_dot.png", "dmns.png", "mainmenu.jpg", "fon_tbl.jpg"};
        Bitmap tbmps[] = pics.getImages(strs, false);

        bmp_man_shadow = tbmps[0];
        rubah_bmp_orig = tbmps[1];
        dot_bmp_orig = tbmps[2];
        face_bmp_orig = tbmps[3];
        dmns_width_r = face_bmp_orig.getWidth();
        dmns_height_r = face_bmp_orig.getHeight();


        // The tiles start as blank bitmaps; redraw_dmns paints pips into them once relod_persons
        // first sees a level.
        for (int i = 0; i < dmns_bmp.length; i++) {
            dmns_bmp[i] = Bitmap.createBitmap(dmns_width_r, dmns_height_r, Bitmap.Config.ARGB_8888);
        }

        // GameTable.Init and CPU_dmns_bmp.Init take their sizes from dmns_width_r, dmns_height_r
        // and picman_scal set above, and Generat_Things.Init must create the hand cards before
        // relod_persons uses them.
        SaveState.load_game_settings();
        UI.init_ui();
        GameTable.Init(tbmps[5]);
        CPU_dmns_bmp.Init();
        UIForm.Init();
        Generat_Things.Init();
        Clouds.InitClouds();
        InitSound(true);


        UI.dmns_btn[0].visible = false;

        // The saved match is read only after the table and the helpers exist, because load_state
        // fills GameTable.tbl_save_mass.
        SaveState.load_state();


        fon_menu_spr = new Sprite();
        fon_menu_spr.bmp = tbmps[4];
        // The sprite scales the menu image to the whole screen, and DrawScene applies its scal_x
        // and scal_y.
        fon_menu_spr.setSize(MainActivity.width, MainActivity.height);


        // In this mode OnKey returns false, so the caller handles the key.
        ScriptManager.script_mode = ScriptManager.SCM_MAIN_MENU;

    }

    /**
     * level indexes a three-colour table, so it must be 0 to 2, the range add_level_pos keeps
     * save_mass[0] in. Only copies of the originals are recoloured, so each call starts again from
     * the unchanged source images.
     */
    private static void redraw_dmns(int level) {
        rubah_bmp = rubah_bmp_orig.copy(Bitmap.Config.ARGB_8888, true);
        face_bmp = face_bmp_orig.copy(Bitmap.Config.ARGB_8888, true);


        // ChangeColors below replaces black in the copies with the level colour: white, pale green
        // or pale blue.
        final int dmns_lev_colors[] = new int[]{Color.WHITE, Color.rgb(160, 200, 160), Color.rgb(200, 230, 255)};

        final int dmns_color = dmns_lev_colors[level];

        PicMan.ChangeColors(rubah_bmp, Color.BLACK, dmns_color);
        PicMan.ChangeColors(face_bmp, Color.BLACK, dmns_color);
        // face_bmp_tmp receives the divider line and is the base of every tile front, while
        // face_bmp stays without a line and is used for face-down tiles.
        Bitmap face_bmp_tmp = face_bmp.copy(Bitmap.Config.ARGB_8888, true);


        int line_color = PicMan.GetDarknetColor(dmns_color, 60);

        // Example for a 40-pixel-wide tile: line_dx = 6, so the divider runs from x 6 to x 34 at
        // half height with a stroke width of 3.
        final int line_dx = (int) (0.15f * dmns_width_r);
        final int line_y = dmns_height_r / 2;
        tmp_paint.setStrokeWidth(line_dx / 2);
        tmp_paint.setColor(line_color);
        tmp_canvas.setBitmap(face_bmp_tmp);
        tmp_canvas.clipRect(0, 0, dmns_width_r, dmns_height_r, Region.Op.REPLACE);
        tmp_canvas.drawLine(line_dx, line_y, dmns_width_r - line_dx, line_y, tmp_paint);

        // The first dmns_btn sprite takes the level colour so it matches the tiles.
        final Sprite tmp_spr = UI.dmns_btn[0];

        tmp_spr.color = dmns_color;


        int col = 0;
        // Pip grid: 10% margin, pips 30% of the width, three positions per half. For width 40:
        // margin 4, pip 12, clip_rect 32, between_dots 10, so pips start at x 4, 14 and 24, and
        // the last one ends at 36, leaving a 4-pixel margin.
        float dmns_margin = 0.1f * dmns_width_r;
        final float dmns_dot_size = 0.3f * dmns_width_r;
        final float clip_rect = dmns_width_r - dmns_margin * 2;
        final float between_dots = (clip_rect - dmns_dot_size) / 2;
        final float dot_scal = dmns_dot_size / dot_bmp_orig.getWidth();


        // Seven grid cells as (column, row) pairs in 0..2: 0 top-left, 1 top-right, 2
        // bottom-right, 3 bottom-left, 4 centre, 5 middle-left, 6 middle-right.
        final int[] dots_xy = new int[14];
        dots_xy[0] = 0;
        dots_xy[1] = 0;
        dots_xy[2] = 2;
        dots_xy[3] = 0;
        dots_xy[4] = 2;
        dots_xy[5] = 2;
        dots_xy[6] = 0;
        dots_xy[7] = 2;
        dots_xy[8] = 1;
        dots_xy[9] = 1;
        dots_xy[10] = 0;
        dots_xy[11] = 1;
        dots_xy[12] = 2;
        dots_xy[13] = 1;

        // dots[n - 1] lists the cells for n pips, for example one pip uses only the centre and six
        // use the four corners plus the middle-left and middle-right cells.
        final int[][] dots = new int[6][];
        dots[0] = new int[]{4};
        dots[1] = new int[]{0, 2};
        dots[2] = new int[]{0, 4, 2};
        dots[3] = new int[]{0, 1, 2, 3};
        dots[4] = new int[]{0, 1, 2, 3, 4};
        dots[5] = new int[]{0, 1, 6, 2, 3, 5};

        // up ≤ dwn gives 7 + 6 + … + 1 = 28 pairs, exactly the length of dmns_bmp, and col is the
        // running tile index.
        for (int up = 0; up < 7; up++) {
            for (int dwn = up; dwn < 7; dwn++) {
                tmp_canvas.setBitmap(dmns_bmp[col]);
                tmp_canvas.clipRect(0f, 0f, dmns_width_r, dmns_height_r, Region.Op.REPLACE);
                tmp_canvas.drawBitmap(face_bmp_tmp, 0, 0, null);


                for (int i = 0; i < 2; i++) {
                    int num;
                    if (i == 0) num = up;
                    else num = dwn;
                    dmns_values[col][i] = num;
                    if (num >= 1) {

                        float x_ = dmns_margin;
                        // The lower half starts at 3 × margin + clip_rect = width + margin; for
                        // width 40 its pips start at y 44.
                        float y_ = dmns_margin + (i == 0 ? 0 : 2 * dmns_margin + clip_rect);
                        final int[] dts = dots[num - 1];
                        for (int dt_idx = 0; dt_idx < dts.length; dt_idx++) {
                            final int nom_dot = dts[dt_idx] * 2;
                            final int ax = dots_xy[nom_dot];
                            final int ay = dots_xy[nom_dot + 1];
                            // Each pip is scaled from the dot image width to dmns_dot_size and
                            // then moved to its grid cell inside the current half.
                            tmp_matrix.setScale(dot_scal, dot_scal);
                            tmp_matrix.postTranslate(x_ + ax * between_dots, y_ + ay * between_dots);
                            tmp_canvas.drawBitmap(dot_bmp_orig, tmp_matrix, null);
                        }


                    }
                }


                col++;
            }
        }

        // The tiles already hold the drawn result, so the temporary bitmap can be recycled.
        face_bmp_tmp.recycle();
    }

    /**
     * Returns false as soon as one of obj's kind-3 tasks reports any of the given tracks busy, and
     * true when it has no such tasks at all.
     */
    public static boolean is_freeAnimTracks(GamePerson obj, int mass[]) {
        final MainActivity.Task[] tsks = MainActivity.getTasks(obj, 3);
        if (tsks != null) {
            // The loop stops at the first null entry, so the array from getTasks is read as
            // null-terminated.
            for (int n = 0; tsks[n] != null; n++) {
                PicMan.ActiveAnimation aa = (PicMan.ActiveAnimation) tsks[n];
                if (aa.is_busy_tracks(mass)) return false;
            }

        }
        return true;
    }

    /**
     * Stores the match only if put_state has marked it as changed since the last write.
     */
    public static void onDestroy() {
        SaveState.save_state();
    }

    /**
     * Only ACTION_DOWN is handled, and only while a form task is open and UI.bmp_state is 2. The y
     * coordinate is shifted by UI.bmp_y before the hit test, and the form gets coordinates
     * relative to its own origin.
     */
    public static boolean OnTouch(int tx, int ty, int ta) {
        boolean result = false;
        if (ta == MotionEvent.ACTION_DOWN) {

            // The first kind-5 task is the open form; it receives the tap in its own coordinates.
            final MainActivity.Task tsk = MainActivity.getFirstTasks(5);

            if (tsk != null && UI.bmp_state == 2) {
                final UIForm frm = (UIForm) tsk;
                ty -= UI.bmp_y;
                if (frm.contains(tx, ty)) {
                    result = frm.onTouch(tx - frm.x, ty - frm.y);
                }
            }
        }

        return result;
    }

    /**
     * In the init and main-menu modes the key is not consumed (false). Otherwise the key moves the
     * script to its stop mode, clears scr_res so the next iteration picks a script for that mode,
     * and returns true.
     */
    public static boolean OnKey(int KeyCode) {

        if (ScriptManager.script_mode == ScriptManager.SCM_INIT || ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU) {
            return false;
        }

        boolean result = true;
        if (ScriptManager.script_mode == ScriptManager.SCM_LEVEL_SELECT) {
            ScriptManager.script_mode = ScriptManager.SCM_STOP_LEVEL_SELECT;
        } else {
            ScriptManager.script_mode = ScriptManager.SCM_STOP_GAME;
        }
        scr_res = -1;
        MainActivity.avar_next_scm();
        return result;
    }

    /**
     * The volumes of the slots a load has just set, from up to but not including to, are multiplied
     * by 4. playSound clamps the result to 1.
     */
    private static void edit_volume(int from, int to) {
        for (int i = from; i < to; i++) {
            sounds_vols[i] *= 4.0f;
        }
    }

    /**
     * With first = true it creates the pool and loads the two click sounds into slots 0 and 1.
     * Otherwise it loads or unloads slots 2 to 22 to match game_settings[0], doing nothing when
     * they are already in the wanted state.
     */
    public static void InitSound(boolean first) {

        try {
            AssetFileDescriptor afd = MainActivity.assets.openFd("SNDS.bin");
            FileDescriptor fd = afd.getFileDescriptor();
            // Pack offsets count from the start of SNDS.bin, so the asset's start offset inside
            // the package is added to each load.
            long s_off = afd.getStartOffset();


            if (first) {
                // Slot numbers of the sounds used by animations; -1 means that animation has no
                // sound.
                PicMan.animations_sounds[1] = -1;//кидаю
                PicMan.animations_sounds[2] = -1;//шлепок
                PicMan.animations_sounds[3] = 10;//показываю дулю
                PicMan.animations_sounds[4] = 17;//танцую
                PicMan.animations_sounds[5] = 6;//обыскиваю бот

                // stop_all_sounds relies on this same stream limit.
                sound_pool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

                String[] strs = new String[]{"click0.mp3", "click1.mp3"};
                int sizes[][] = snds.get_offsets_and_sizes(strs);

                sounds_id[0] = sound_pool.load(fd, sizes[0][0] + s_off, sizes[0][1], 1);
                sounds_vols[0] = 0.1f;
                sounds_id[1] = sound_pool.load(fd, sizes[1][0] + s_off, sizes[1][1], 1);
                sounds_vols[1] = 0.5f;

                edit_volume(0, 2);


            } else {

                // The sounds_loaded check stops a second call with sound on from loading
                // everything twice.
                if (SaveState.game_settings[0] == 1 && sounds_loaded == 0) {
                    String[] strs = new String[]{"click2.ogg", "show_wind.mp3", "wave.mp3", "stuk.mp3", "gong.mp3", "say.mp3", "take.mp3", "aplod.mp3"};
                    // The pack object is dropped after the load, so sound switched off and on
                    // again opens it anew.
                    if (snds == null) snds = new PackIMG(MainActivity.assets, "SNDS.bin", false);
                    int sizes[][] = snds.get_offsets_and_sizes(strs);
                    snds = null;//убрать ссылку на пакинг,он не нужен
                    // idx follows the strs order while nom picks the slot, so the loaded slots are
                    // 2, 6, 8, 10, 16, 20, 21 and 22, and the slots between them hold no sound.
                    int idx = 0;
                    int nom = 2;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//шлепок
                    sounds_vols[nom] = 0.05f;
                    idx++;
                    nom = 6;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//ветер
                    sounds_vols[nom] = 0.1f;
                    idx++;
                    nom = 8;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//фишки
                    sounds_vols[nom] = 0.05f;
                    idx++;
                    nom = 10;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//удар
                    sounds_vols[nom] = 0.03f;
                    idx++;
                    nom = 16;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//гонг
                    sounds_vols[nom] = 0.025f;
                    idx++;
                    nom = 20;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//голос
                    sounds_vols[nom] = 0.2f;
                    idx++;
                    nom = 21;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//взять
                    sounds_vols[nom] = 0.01f;
                    idx++;
                    nom = 22;
                    sounds_id[nom] = sound_pool.load(fd, sizes[idx][0] + s_off, sizes[idx][1], 1);//аплодисменты
                    sounds_vols[nom] = 0.1f;
                    idx++;
                    // 23 is one past the highest slot used, so edit_volume(2, 23) and the unload
                    // loop cover slots 2 to 22.
                    sounds_loaded = 23;//чтобы при включении\выключении звука не зацикливалось, проверял ток оба условия

                    edit_volume(2, sounds_loaded);//умножить для всех на громкость
                }

                // Turning sound off stops all streams and unloads everything above slot 1, so the
                // two clicks stay loaded.
                if (SaveState.game_settings[0] == 0 && sounds_loaded > 0) {
                    stop_all_sounds();

                    for (int i = 2; i < sounds_loaded; i++) {
                        sound_pool.unload(sounds_id[i]);
                    }
                    sounds_loaded = 0;
                }
            }
            // SoundPool keeps its own copy of the descriptor, so the asset's can be closed.
            afd.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 and plays nothing while sound is off. Otherwise it plays slot id at its stored
     * volume clamped to 1; for example click1 at 0.5 × 4 = 2.0 plays at 1.0.
     */
    public static int playSound(int id, int loop, float rate) {
        int stream_id = 0;
        if (SaveState.game_settings[0] != 0) {

            float vol = sounds_vols[id];
            if (vol > 1) vol = 1;
            last_stream_id = sound_pool.play(sounds_id[id], vol, vol, 0, loop, rate);
            stream_id = last_stream_id;
        }
        return stream_id;
    }

    /**
     * Stops last_stream_id and the four ids below it, skipping any that are not positive; for
     * last_stream_id 12 that is 12, 11, 10, 9 and 8.
     */
    public static void stop_all_sounds() {
        for (int i = 0; i < SOUND_POOL_MAX_STREAMS + 1; i++) {
            int tmp = last_stream_id - i;
            if (tmp > 0) sound_pool.stop(tmp);


        }
    }


    /**
     * Draws the frame for the current script mode. The level-select and game modes then draw both
     * persons on top, while the main menu returns early with only its background.
     */
    public static void DrawScene(Canvas canvas) {


        if (ScriptManager.script_mode == ScriptManager.SCM_LEVEL_SELECT) {
            if (SaveState.game_settings[1] == 1 && fon_game_bmp != null)
                canvas.drawBitmap(fon_game_bmp, 0, 0, null);
            else canvas.drawColor(Color.WHITE);


            // Three equal columns, each with a shadow centred in it; for a 1200-pixel width dx_row
            // is 400, and a 100-pixel scaled shadow starts 150 pixels into each column.
            final float dx_shadow = picman_scal * bmp_man_shadow.getWidth();
            final float dx_row = 1f * MainActivity.width / 3;
            float dx1 = (dx_row - dx_shadow) / 2;
            float dy1 = GameAPI.cpu.y1 - picman_scal * bmp_man_shadow.getHeight() + GameAPI.cpu.scal_height / 2;


            for (int i = 0; i < 3; i++) {
                // The column equal to the current level, save_mass[0], gets no shadow.
                if (i == SaveState.save_mass[0]) continue;
                tmp_matrix.setScale(picman_scal, picman_scal);
                tmp_matrix.postTranslate(i * dx_row + dx1, dy1);
                canvas.drawBitmap(bmp_man_shadow, tmp_matrix, null);
            }
        } else if (ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU) {//просто рисуем спрайт
            tmp_matrix.setScale(fon_menu_spr.scal_x, fon_menu_spr.scal_y);
            // Bitmap filtering is used only while the misc UI task is not running.
            Paint paint = UI.misc_ui_task.runing ? null : GameTable.paint;
            canvas.drawBitmap(fon_menu_spr.bmp, tmp_matrix, paint);
            return;
        } else {

            if (SaveState.game_settings[1] == 1 && fon_game_bmp != null)
                canvas.drawBitmap(fon_game_bmp, 0, 0, null);
            else canvas.drawColor(Color.GRAY);

            GameTable.Draw(canvas);

        }


        // A person placed to the right of the screen, as relod_persons does with new persons, is
        // skipped until it is moved into view.
        for (int i = 0; i < 2; i++) {
            final GamePerson gp;
            if (i == 0) gp = GameAPI.man;
            else gp = GameAPI.cpu;
            if (gp.x1 > MainActivity.width) continue;


            gp.shadow_rect.set(gp.x1, gp.y1, gp.x1 + gp.scal_width, gp.y1 + gp.scal_height);
            // The oval ground shadow is an opaque dark grey.
            tmp_paint.setColor(Color.DKGRAY);
            canvas.drawOval(gp.shadow_rect, tmp_paint);


            // The flagged rebuilds of a person's image are done here, lazily, just before drawing.
            if (gp.picman.need_recalc_canvas) {
                gp.picman.RecalcCanvasSize_ONE_CALL_FROM_DRAW();
                gp.setBmp(gp.picman.main_bmp);
            }

            if (gp.picman.need_rebuild) {
                gp.picman.Rebuild_ONE_CALL();
            }


            final float dx;
            final float sscal;


            // A mirrored person is drawn with a negative x scale, which flips the image about its
            // left edge, so the offset uses draw_dx2 instead of draw_dx1 to keep it inside the
            // same box.
            if (gp.mirror) {
                dx = picman_scal * gp.draw_dx2;
                sscal = -1;
            } else {
                dx = picman_scal * gp.draw_dx1;
                sscal = 1;
            }

            tmp_matrix.setScale(picman_scal * sscal, picman_scal);

            // anim_dy[0] adds the running animation's vertical offset, scaled like the body.
            tmp_matrix.postTranslate(gp.x1 + dx, gp.y1 + (gp.draw_dy + gp.picman.anim_dy[0]) * picman_scal);
            canvas.drawBitmap(gp.picman.main_bmp, tmp_matrix, null);

        }

    }

    /**
     * Chooses a random script for the current mode and restarts its instruction pointer.
     */
    private static void setNextScript() {
        ScriptManager.tek_script = ScriptManager.getRandomScript(ScriptManager.script_mode, 0, 0);
        ScriptManager.ip = 0;


    }


    /**
     * A result of -1 ends the current script, so the next call chooses a new one; any other result
     * keeps running the same script.
     */
    public static void nextScriptIteration() {

        if (scr_res == -1) {
            setNextScript();
        }
        scr_res = ScriptManager.tek_script.run.run();

    }

    /**
     * On each run it first times the user's turn and may make the opponent speak. It then takes
     * one of two two-phase actions on a random person, a blink (mode 0) or a glance (mode 1), with
     * phase 0 changing a frame and phase 1 putting it back after a delay.
     */
    static class MiscActionTask extends MainActivity.Task {
        private static final int eye_tracks[] = new int[]{7};
        static final int[] misc_rnds = new int[]{200, 40};

        /**
         * mode -1 means pick a new action on the next run; phase marks whether the changed frame
         * is waiting to be put back.
         */
        private int mode = -1;
        private int phase = 0;

        /**
         * Start time of the user's current wait in milliseconds, or 0 while not timing.
         */
        public long user_wait_time = 0;
        public long delta;

        private int idle_delay;

        public MiscActionTask() {
            vid = 2;
            prioritet = 1;
            idle_delay = 1000;
            TaskDelay(idle_delay);
            run = new Runnable() {
                @Override
                public void run() {


                    // Timing runs only on the user's turn in the game loop with UI.bmp_state 2.
                    // After 15 s there is a 1-in-2 chance of an idle line, and the timer then
                    // restarts either way.
                    if (GameAPI.pers == POS_USER && UI.bmp_state == 2 && ScriptManager.script_mode == ScriptManager.SCM_GAME_LOOP) {
                        if (user_wait_time == 0) user_wait_time = System.currentTimeMillis();
                        else {
                            delta = System.currentTimeMillis() - user_wait_time;
                            if (delta > 15000) {//если прошло 15 сек, то, может, уговорит по другому
                                if (Game.rnd.nextInt(2) == 1) {
                                    GameAPI.Say(GameAPI.cpu, ScriptManager.RndStr(GameAPI.dialog_idle_text)).setWait(false);
                                }
                                user_wait_time = 0;
                            }
                        }
                    } else {
                        user_wait_time = 0;
                    }

                    // obj is the field of the task; a person freed in the meantime has no picman,
                    // so the action in progress is dropped.
                    if (obj == null || obj.picman == null) mode = -1;


                    if (mode == -1) {
                        mode = PicMan.rnd2(misc_rnds, misc_rnds.length);
                        phase = 0;
                    }

                    // Blink: phase 0 sets eye frame 0 for 200, 400 or 600 ms, and phase 1 puts
                    // back the frame from getEyeKadr(true); need_rebuild makes DrawScene rebuild
                    // the image.
                    if (mode == 0) {
                        if (phase == 0) {
                            obj = getRandomPerson();
                            if (obj == null) {
                                mode = -1;//не нашли объект
                                return;
                            }
                            obj.picman.setEyeKadr(false, (byte) 0);
                            obj.picman.need_rebuild = true;

                            final int tim = (rnd.nextInt(3) + 1) * 200;

                            TaskDelay(tim);

                            phase++;

                            // The return skips the idle delay, so the next run comes after tim
                            // milliseconds and enters phase 1.
                            return;
                        } else if (phase == 1) {
                            obj.picman.setEyeKadr(false, (byte) obj.picman.getEyeKadr(true));
                            obj.picman.need_rebuild = true;
                        }
                    }

                    // Glance: the pupil frame changes for 600, 1200 or 1800 ms, then test(2)
                    // decides whether it is put back.
                    if (mode == 1) {
                        if (phase == 0) {
                            obj = getRandomPerson();
                            if (obj == null) {
                                mode = -1;//не нашли объект
                                return;
                            }
                            final int tmp = obj.picman.getPupilKadr(false);
                            int k;
                            do {
                                // Draws from 0..3 until the value differs from the current frame;
                                // three other values are always left, so the loop ends.
                                k = rnd.nextInt(4);
                            }
                            while (k == tmp);
                            obj.picman.setPupilKadr(false, (byte) k);
                            obj.picman.need_rebuild = true;

                            final int tim = (rnd.nextInt(3) + 1) * 600;

                            TaskDelay(tim);

                            phase++;

                            return;
                        } else if (phase == 1) {
                            // The glance is left in place when eye part 7 is missing, the eye
                            // frame is 0, or an animation holds the eye tracks.
                            if (test(2, obj)) {
                                obj.picman.setPupilKadr(false, (byte) obj.picman.getPupilKadr(true));
                                obj.picman.need_rebuild = true;
                            }
                        }
                    }


                    // After a finished or fallen-through action the task waits idle_delay (1000
                    // ms) and chooses a fresh mode.
                    TaskDelay(idle_delay);

                    mode = -1;


                }
            };
        }

        @Override
        public void Stop(boolean avar) {
            mode = -1;
            phase = 0;
            obj = null;
            super.Stop(avar);
        }

        /**
         * Both usl 1 and usl 2 need eye part 7, a non-zero eye frame and free eye tracks; any
         * other usl gives false.
         */
        private static boolean test(int usl, GamePerson gp) {
            boolean result = true;

            if (usl == 1) {
                if (gp.picman.bt9[7] == null || gp.picman.getEyeKadr(false) == 0 || !Game.is_freeAnimTracks(gp, eye_tracks))
                    result = false;
            } else if (usl == 2) {
                if (gp.picman.bt9[7] == null || gp.picman.getEyeKadr(false) == 0 || !Game.is_freeAnimTracks(gp, eye_tracks))
                    result = false;
            } else result = false;
            return result;
        }

        /**
         * Each of the two persons is chosen with equal chance.
         */
        private GamePerson getRandomPerson() {
            int r = rnd.nextInt(2);
            return r == 0 ? GameAPI.man : GameAPI.cpu;
        }
    }


    /**
     * Builds the bitmaps that persons hold: card 0 for the user's hand, 1 for the computer's hand,
     * and 2 for a tile being taken from the table. The sizes are in figure units: hand cards 60
     * wide, card 2 40 wide, all 39 high.
     */
    public static class Generat_Things {
        //генерация программных объектов

        public final static PicMan.ObjThing[] thing_cards = new PicMan.ObjThing[3];
        private static Canvas canv = new Canvas();
        /**
         * Number of tiles last drawn on each card, so that repeated calls with the same count do
         * nothing.
         */
        private static int cols[] = new int[thing_cards.length];
        private static final int rubah_width = 26;
        private static final int rubah_height = 39;

        public static void Init() {
            for (int i = 0; i < thing_cards.length; i++) {
                thing_cards[i] = new PicMan.ObjThing(i < 2 ? 60 : 40, Generat_Things.rubah_height);
                thing_cards[i].vid = 1;
                if (i < 2) thing_cards[i].x1 = 10;
                else thing_cards[i].x1 = 15;
                thing_cards[i].y = 41;
                cols[i] = 0;
            }
        }

        /**
         * pers maps POS_USER to card 0 and POS_CPU to card 1; any other value, including the 0
         * that move_card_run passes, selects card 2. Counts above 13 are drawn as 13.
         */
        public static void generate_domino_thing(int pers, int col) {

            int nom = 2;

            if (pers == POS_USER) nom = 0;
            if (pers == POS_CPU) nom = 1;

            if (col > 13) col = 13;
            if (col == cols[nom]) return;
            cols[nom] = col;

            final PicMan.ObjThing ot = thing_cards[nom];
            final Bitmap bmp = ot.getBmp();

            bmp.eraseColor(Color.TRANSPARENT);

            if (col == 0) {
                ot.setBmp(bmp);
                return;
            }


            canv.setBitmap(bmp);


            // dx is only used when col > 1. Example: a 60-wide card with 5 tiles gives dx = (60 −
            // 26) / 4 = 8.5, so four backs go at x 0, 8.5, 17 and 25.5 and the last one at 34.
            float dx = 1f * (bmp.getWidth() - rubah_width) / (col - 1);

            for (int i = 0; i < col - 1; i++) {
                canv.drawBitmap(rubah_bmp, i * dx, 0f, null);
            }

            int x = 0;

            // Several tiles end flush right; a single tile sits at the left of a hand card but is
            // centred on card 2, at (40 − 26) / 2 = 7.
            if (col > 1) x = bmp.getWidth() - rubah_width;
            if (nom == 2 && col == 1) x = (bmp.getWidth() - rubah_width) / 2;

            canv.drawBitmap(rubah_bmp, x, 0f, null);
            ot.setBmp(bmp);
        }
    }


    /**
     * Stores settings and the match. The layout of save_mass: [0] level 0..2, [1] signed outfit
     * step (positive for the computer, negative for the user), [2] flag_pred_result, [3]
     * GameAPI.act, [6] GameAPI.pers, [7] button status or -999, [8] first_hod, [9] a flag flipped
     * on each full round of levels, and from index 10 on a copy of dmns_pos.
     */
    public static class SaveState {

        /**
         * Number of header slots in save_mass before the tile positions start.
         */
        private final static int COL_TEH_PAR = 10;

        private static final String KEY_GAME_SETTINGS = "GAME_SETTINGS";
        private static final String KEY_SAVE_STATE = "SAVE_STATE";

        public static int first_hod;

        public static boolean flag_new_level;
        public static boolean flag_change_cloth;
        public static boolean flag_change_mode;
        public static int flag_pred_result;
        public static int flag_act_btn_status;

        /**
         * [0] sound, [1] game background image, [2] table background image, each 1 for on;
         * load_game_settings sets all three to 1 when nothing is stored.
         */
        public static int[] game_settings = new int[3];
        /**
         * 10 header slots plus 28 tile positions, 38 entries.
         */
        private static int[] save_mass = new int[COL_TEH_PAR + Game.dmns_pos.length];
        /**
         * Filled by calc_on_fish: [0] the computer's pip total and [1] the user's.
         */
        public static int[] last_game_score = new int[2];


        /**
         * put_state sets this false, and save_state writes only while it is false.
         */
        private static boolean is_saved = true;


        /**
         * Level whose background (tek_fon_sprite) or tile colours (tek_dmns_vid) were built last;
         * -1 forces a rebuild.
         */
        private static int tek_fon_sprite = -1;
        private static int tek_dmns_vid = -1;


        /**
         * Writes the settings as text such as "1,0,1"; commit stores it synchronously.
         */
        public static void save_game_settings() {
            String str = "";
            for (int i = 0; i < game_settings.length; i++) {
                if (i != 0) str += ",";
                str += String.valueOf(game_settings[i]);
            }


            SharedPreferences.Editor ed = MainActivity.settings.edit();
            ed.putString(KEY_GAME_SETTINGS, str);
            ed.commit();
        }

        public static void load_game_settings() {
            String str = MainActivity.settings.getString(KEY_GAME_SETTINGS, null);


            if (str == null) {//по умолчанию все включено
                for (int i = 0; i < game_settings.length; i++) {
                    game_settings[i] = 1;
                }
            } else {
                // Each stored entry is parsed in order; a string with fewer than three entries
                // leaves the remaining settings unchanged.
                String strs[] = str.split(",");
                for (int i = 0; i < strs.length; i++) {
                    game_settings[i] = Integer.valueOf(strs[i]);
                }
            }


        }

        public static int get_save_mass(int nom) {
            return save_mass[nom];
        }


        /**
         * Copies the live match into save_mass and the table arrays but writes nothing to storage;
         * save_state does that later.
         */
        public static void put_state() {

            is_saved = false;

            save_mass[2] = flag_pred_result;
            save_mass[3] = GameAPI.act;
            save_mass[6] = GameAPI.pers;
            // The button status is kept only while the first dmns_btn is visible and on screen,
            // otherwise -999.
            if (UI.dmns_btn[0].visible && UI.dmns_btn[0].x1 >= 0) {
                save_mass[7] = flag_act_btn_status;
            } else {
                save_mass[7] = -999;
            }
            save_mass[8] = first_hod;

            for (int i = 0; i < dmns_pos.length; i++) {
                save_mass[i + COL_TEH_PAR] = dmns_pos[i];
            }

            GameTable.put_state();
        }

        /**
         * The stored text is the 38 entries of save_mass followed by the 58 entries of
         * tbl_save_mass, 96 numbers in all.
         */
        public static void save_state() {
            if (!is_saved) {
                String str = "";
                for (int i = 0; i < save_mass.length; i++) {
                    if (i != 0) str += ",";
                    str += String.valueOf(save_mass[i]);
                }

                str += ",";

                for (int i = 0; i < GameTable.tbl_save_mass.length; i++) {
                    if (i != 0) str += ",";
                    str += String.valueOf(GameTable.tbl_save_mass[i]);
                }

                SharedPreferences.Editor ed = MainActivity.settings.edit();
                ed.putString(KEY_SAVE_STATE, str);
                ed.commit();
                is_saved = true;
            }

        }

        /**
         * Without stored text both arrays become zeros. Otherwise the first 38 numbers go to
         * save_mass and the rest to GameTable.tbl_save_mass.
         */
        public static void load_state() {
            String str = MainActivity.settings.getString(KEY_SAVE_STATE, null);
            if (str == null) {
                for (int i = 0; i < save_mass.length; i++) {
                    save_mass[i] = 0;
                }
                for (int i = 0; i < GameTable.tbl_save_mass.length; i++) {
                    GameTable.tbl_save_mass[i] = 0;
                }
            } else {
                String strs[] = str.split(",");
                for (int i = 0; i < save_mass.length; i++) {
                    save_mass[i] = Integer.valueOf(strs[i]);
                }
                for (int i = save_mass.length; i < strs.length; i++) {
                    GameTable.tbl_save_mass[i - save_mass.length] = Integer.valueOf(strs[i]);
                }
            }
        }

        /**
         * Moves the ladder position by add and steps to the next or previous level when the
         * position runs past the current outfit list. Example: level 0, position 2, add +1 gives
         * 3, which reaches the length of cpu_garbs[0] (3), so the level becomes 1 with position 0.
         */
        public static void add_level_pos(int add) {


            final int old_level = save_mass[0];
            final int old_level_pos = save_mass[1];

            flag_change_mode = false;

            save_mass[1] += add;

            final int msm1 = Math.abs(save_mass[1]);

            final PicMan.Garb[] grbs;
            if (save_mass[1] > 0) grbs = GameAPI.cpu_garbs[save_mass[0]];
            else grbs = GameAPI.man_garb;

            // Position 0 or below is measured against man_garb, a positive position against the
            // computer outfits of the current level.
            if (msm1 >= grbs.length) {

                if (save_mass[1] > 0) save_mass[0]++;
                else save_mass[0]--;

                final int old = save_mass[1] - add;

                save_mass[1] = 0;


                // Dropping below level 0 is refused: the level stays 0 and the position goes back
                // to its value before add.
                if (save_mass[0] < 0) {
                    save_mass[0] = 0;
                    save_mass[1] = old;
                }

                // Passing level 2 wraps to level 0 with position 0, flips save_mass[9] and sets
                // flag_change_mode.
                if (save_mass[0] > 2) {
                    flag_change_mode = true;
                    save_mass[9] = save_mass[9] == 0 ? 1 : 0;
                    save_mass[0] = 0;
                    save_mass[1] = 0;
                }


            }

            // A new level gives first_hod 0; otherwise first_hod takes the previous result.
            // flag_change_cloth reports any change of level or position.
            flag_new_level = old_level != save_mass[0];

            if (flag_new_level) first_hod = 0;
            else first_hod = flag_pred_result;


            flag_change_cloth = old_level != save_mass[0] || old_level_pos != save_mass[1];
        }

        /**
         * Picks each side's person and outfit from save_mass[0] and [1] and recreates only the
         * persons that differ. It then sets the scene positions, recolours the tiles if the level
         * changed, and rebuilds or frees the game background.
         */
        public static void relod_persons() {
            int man_nom, cpu_nom;
            man_nom = 0;
            cpu_nom = 0;


            // Example: position 2 gives the computer index 2 and the user 0; -1 gives the user
            // index 1 and the computer 0; 0 gives both 0.
            if (save_mass[1] > 0) cpu_nom = save_mass[1];
            if (save_mass[1] < 0) man_nom = -save_mass[1];


            final PicMan.Person[] need_prs = new PicMan.Person[]{GameAPI.man_pers[man_nom], GameAPI.cpu_pers[save_mass[0]][cpu_nom]};
            final PicMan.Garb[] need_grb = new PicMan.Garb[]{GameAPI.man_garb[man_nom], GameAPI.cpu_garbs[save_mass[0]][cpu_nom]};
            for (int i = 0; i < 2; i++) {
                final GamePerson gp;
                if (i == 0) gp = GameAPI.man;
                else gp = GameAPI.cpu;

                // A person that already has the wanted person and outfit is kept as is; any other
                // is emptied and freed before its replacement is made.
                if (gp != null && gp.picman != null) {
                    if (gp.picman.person != need_prs[i] || gp.picman.garb != need_grb[i]) {
                        gp.picman.clearHand(0);
                        gp.picman.clearHand(1);
                        gp.free();
                    } else continue;
                }

                GamePerson gp1 = new GamePerson(0, need_prs[i], need_grb[i]);
                gp1.picman.SetThing(1, Generat_Things.thing_cards[i]);
                gp1.picman.setDefKadr(3, 2);
                gp1.picman.setDefKadr(5, 2);
                gp1.picman.ResetKadrsToDefs(false);
                // New persons start just off the right edge, so DrawScene skips them until they
                // are moved onto the screen.
                gp1.x1 = MainActivity.width + 1;
                if (i == 0) GameAPI.man = gp1;
                else {
                    gp1.mirror = true;
                    GameAPI.cpu = gp1;
                }
            }


            final int dw = 10;//дельта

            // The user stands left of the table by 1.1 person widths less 10 units, the computer
            // at the table's right edge less 10 units, both at three quarters of the screen
            // height.
            GameAPI.pos_scene_x1 = GameTable.x - (1.1f * GameAPI.man.width - dw) * picman_scal;
            GameAPI.pos_scene_x2 = GameTable.x + GameTable.width - dw * picman_scal;
            GameAPI.pos_scene_y = MainActivity.height * 3 / 4;


            // tek_dmns_vid starts at -1, so the first call always paints the tiles.
            if (tek_dmns_vid != save_mass[0]) {
                redraw_dmns(save_mass[0]);
                tek_dmns_vid = save_mass[0];
            }

            // With the background setting off, the bitmap is released and the cache reset, so
            // turning it on again rebuilds it.
            if (game_settings[1] == 0) {//фон игры не нужен
                if (fon_game_bmp != null && !fon_game_bmp.isRecycled()) {
                    fon_game_bmp.recycle();
                    fon_game_bmp = null;//на всякий случай удалил все что нашел
                    tek_fon_sprite = -1;
                }
            } else if (tek_fon_sprite != save_mass[0]) {

                if (fon_game_bmp == null) {
                    fon_game_bmp = Bitmap.createBitmap(MainActivity.width, MainActivity.height, Bitmap.Config.ARGB_8888);
                }

                final Sprite fon_spr = new Sprite();
                // Example: level 1 loads "fon1.jpg", scales it to the screen into fon_game_bmp
                // with the filtering paint, and frees the sprite.
                String str = "fon" + String.valueOf(save_mass[0]) + ".jpg";
                fon_spr.bmp = pics.getImages(new String[]{str}, false)[0];
                fon_spr.setSize(MainActivity.width, MainActivity.height);
                tmp_matrix.setScale(fon_spr.scal_x, fon_spr.scal_y);

                final Canvas canvas = new Canvas();
                canvas.setBitmap(fon_game_bmp);
                canvas.drawBitmap(fon_spr.bmp, tmp_matrix, GameTable.paint);
                fon_spr.free();

                tek_fon_sprite = save_mass[0];

            }


        }

        /**
         * Rebuilds a saved match. before_new_game first clears the table and the hands, then the
         * fields and tile positions are copied back from save_mass, the hand displays are redrawn,
         * and finally the chain is unpacked.
         */
        public static void get_state() {

            GameAPI.before_new_game();


            flag_pred_result = save_mass[2];
            GameAPI.act = save_mass[3];
            GameAPI.pers = save_mass[6];

            for (int i = 0; i < dmns_pos.length; i++) {
                dmns_pos[i] = save_mass[i + COL_TEH_PAR];
            }

            first_hod = save_mass[8];


            UI.update_domino_form(-999, true);


            CPU_dmns_bmp.update();

            // i takes POS_CPU and then POS_USER, counting each hand's tiles for its card.
            for (int i = POS_CPU; i < 0; i++) {
                int col = 0;
                for (int dmn_idx = 0; dmn_idx < dmns_pos.length; dmn_idx++) {
                    if (dmns_pos[dmn_idx] == i) col++;
                }
                Generat_Things.generate_domino_thing(i, col);
            }

            GameTable.get_state();

        }
    }

    //ВСЯКИЕ ПЕРСОНАЖИ
    //ВСЯКИЕ ПЕРСОНАЖИ

    static class GamePerson {

        /**
         * Offsets set by recalc_wh for placing the image against the shadow box, whose top-left
         * corner is x1, y1.
         */
        public int draw_dy, draw_dx1, draw_dx2;//как рисовать изображение
        public float x1, y1;//положени на канвасе
        public float x2, y2;
        public int width, height;
        /**
         * Box size multiplied by picman_scal, used for the oval shadow.
         */
        int scal_width, scal_height;


        public float say_sound_speed;
        /**
         * Shared counter that gives each new person a slightly different speech sound speed,
         * stepping by 0.05 from 1.0 and returning to 1.0 once it passes 1.3.
         */
        private static float var_say_sound_speed = 1f;

        int front;//0 пока коврика нет
        PicMan picman;

        /**
         * While set, free() leaves the person untouched.
         */
        boolean dont_free = false;//защита от удаления

        //поведение
        boolean mirror = false;//надо ли зеркало
        /**
         * Say_ stops this cloud before giving the person a new one, so each person shows at most
         * one.
         */
        Clouds.Cloud cloud = null;//облако, что принадлежит этому персонажу

        int say_speed = 50;//скорость нашептывания


        /**
         * Kept in 0..4 by addMood, starts at 2, and indexes mood_mouth and mood_eyes.
         */
        private int mood;

        int[] leg_sounds = new int[]{-1, -1, -1};

        private final RectF shadow_rect = new RectF();


        public GamePerson(int soc_dat, PicMan.Person prs, PicMan.Garb grb) {


            picman = new PicMan(prs, grb, null, null);

            init_();
        }

        /**
         * Clamps to 0..4; for example mood 3 plus 2 stays at 4.
         */
        private void addMood(int m) {
            mood += m;
            if (mood < 0) mood = 0;
            if (mood > 4) mood = 4;
        }

        private void init_() {
            mood = 2;
            recalc_wh();


            // Takes the current shared speed, then moves the counter on for the next person.
            say_sound_speed = var_say_sound_speed;

            var_say_sound_speed += 0.05f;
            if (var_say_sound_speed > 1.3f) var_say_sound_speed = 1f;

        }


        /**
         * After freeing, picman is null, which MiscActionTask checks before using the person.
         */
        public void free() {
            if (!dont_free) {
                picman.free();
                picman = null;

                cloud = null;
            }
        }

        /**
         * The box width is the width of image part 1 and the height is half of that. Example:
         * width 80 gives height 40 and draw_dx1 = 40 − center_x, draw_dx2 = 40 + center_x.
         */
        private void recalc_wh() {
            width = picman.imgs_w[1][0];
            height = width / 2;

            draw_dy = height / 2 - picman.main_bmp_h;
            draw_dx1 = width / 2 - picman.center_x;
            draw_dx2 = width / 2 + picman.center_x;
            x2 = x1 + width;
            y2 = y1 + height;

            scal_width = (int) (picman_scal * width);
            scal_height = (int) (picman_scal * height);


        }

        /**
         * The argument is not used; the call only recomputes the box from picman.
         */
        public void setBmp(Bitmap b) {
            recalc_wh();
        }

        public void clearHand(int hnd) {
            picman.clearHand(hnd);
        }

        /**
         * Computes four anchor values for a speech cloud from the head parts: [0] the box centre
         * x, [1] a y position, and [2] and [3] two x positions. n is part 2 when it exists,
         * otherwise part 1.
         */
        public int[] getCordsForTextCloud() {
            final int res[] = new int[4];

            int n;
            if (picman.bt9[2] == null) n = 1;
            else n = 2;


            int cx, cy, cw = 0;//cx координата в центре облака, cy в средней точке между это точкой и самой верхней
            //крайняя точки это центр головы + 2 его высоты + смещение хвоста


            if (picman.bt9[8] != null) {
                // With part 8 present the anchor comes from its tail offsets, twice its height
                // down, and its width is subtracted below; otherwise it uses the centre of part n
                // a quarter of the way down.
                cx = picman.tails_dx[8];
                cy = picman.tails_dy[8] + picman.imgs_h[8][0] * 2;
                cw = picman.imgs_w[8][0];
            } else {
                cx = (int) (0.5f * picman.imgs_w[n][0]);
                cy = (int) (0.25f * picman.imgs_h[n][0]);
            }


            res[0] = width / 2;
            res[1] = height / 2 - picman.imgs_h[0][0] + picman.tails_dy[n] + cy;
            final int tmp = width / 2 - picman.tails_dx[1] - picman.imgs_w[1][0] / 2 + picman.tails_dx[n];

            res[2] = tmp + (int) (1.1f * picman.imgs_w[n][0]);
            res[3] = tmp + cx - cw / 2;


            return res;
        }

        /**
         * Keeps x2 and y2 in step with the new corner.
         */
        public void set_position(float x, float y) {

            x1 = x;
            x2 = x1 + width;
            y1 = y;
            y2 = y1 + height;

        }


    }

    //>>>>>>>>>>>>>>>>>>>>>> ИГРОВОЙ СТОЛ
    //>>>>>>>>>>>>>>>>>>>>>> ИГРОВОЙ СТОЛ

    static class GameTable extends MainActivity.Task {

        //размеры карточки на столе
        private static final int COL_CELL_WIDTH = 17;//ширина стола в клетках
        /**
         * Middle slot of the 55-entry chain: the first tile goes at 27, side 0 grows toward lower
         * indexes and side 1 toward higher ones, and chain_pos counts the tiles added on each
         * side. Example: chain_pos {2, 1} occupies slots 25 to 28.
         */
        private static final int CHAIN_START = 27;


        /**
         * Perspective transform built in Init that maps the working bitmap onto the screen as a
         * trapezoid.
         */
        static final Matrix matrix = new Matrix();//конечный кадр
        static final Canvas canvas = new Canvas();//его канвас

        static Bitmap bmp;//рабочий кадр
        static float x, y;//рабочий кадр координаты на канвасе
        static float width, height;//рабочий кадр размеры


        /**
         * dmns_tbl_height is two grid cells of the 17-column table; for a tile twice as high as
         * wide, dmns_tbl_width is one cell. Example: an active width of 1000 gives a height of
         * about 117.6 and a width of about 58.8.
         */
        private static float dmns_tbl_width, dmns_tbl_height;//размеры карточки на столе в пикселах
        private static float dmns_tbl_scal;


        private static Bitmap fon_tbl_bmp;//холст с подложкой стола для анимации
        static final Canvas canvas_chain = new Canvas();//цепочка с домиками
        static Bitmap chain_bmp;//холст цепочки
        static float chain_x, chain_y;//смещение цепочки
        private static int chain_start_x, chain_start_y;//смещение множика
        /**
         * Scroll of the chain: the need value is the target and the tek value is the animated
         * current offset, folded into chain_start_y when movement ends.
         */
        private static float chain_need_scroll_y, chain_tek_scroll_y;//тут сдвиг экрана вверх
        private static boolean need_redraw_chain;

        static final Canvas canvas_bazar = new Canvas();//базар где лежат ненужные домики
        static float bazar_x, bazar_y;
        private static float bazar_text_width;
        static Bitmap bazar_bmp;
        private static int col_in_bazar;
        private static boolean need_redraw_bazar;
        private static float bazar_text_size;

        private static float min_coord_speed;
        private static float hand_coord;


        static final Paint paint = new Paint();
        private static boolean need_redraw = false;//надо перерисовать весь стол

        /**
         * col_on_table is recounted by redraw_chain; col_on_table_moved is the number of used
         * entries in the moving-tile arrays, at most 7.
         */
        private static int col_on_table, col_on_table_moved;//сколько домиков на столе

        /**
         * Tile index in each chain slot, -1 when empty.
         */
        private static final int[] chain = new int[55]; //массив номеров домиков расположенных на канве
        private static final int[] chain_ang = new int[chain.length];//угол домиков
        /**
         * Per slot, an x and y offset from chain_start in grid cells.
         */
        private static final int[] chain_dx_dy = new int[chain.length * 2];//смещения домиков в условных пикселях
        private static final int[] chain_draw_ang = new int[chain.length];//угол с которым нарисовано изображение
        /**
         * Direction 0..3 that was used to place the tile in that slot.
         */
        private static final int[] chain_side_napr = new int[chain.length];//сторона пристыковки домика(0-4)
        /**
         * -1 on both sides means the chain is empty.
         */
        private static final int[] chain_pos = new int[2];//какие сейчас позиции врехов, отрицательные позиции вверхней ветке, положительные нижней
        /**
         * Direction n moves by (napr_dx[n], napr_dy[n]): 0 up, 1 right, 2 down, 3 left in screen
         * coordinates.
         */
        private static final int[] napr_dx = new int[]{0, 1, 0, -1};//направление смещения в соответствии с углом
        private static final int[] napr_dy = new int[]{-1, 0, 1, 0};

        /**
         * Order of directions each side follows while it snakes across the table: side 0 goes
         * left, up, right, up, and side 1 goes right, down, left, down; sides_napr_pos is the
         * current position in that order.
         */
        private static final int[][] sides_napr = new int[][]{{3, 0, 1, 0}, {1, 2, 3, 2}};//порядок направлений обхода для каждой стороны
        private static final int[] sides_napr_pos = new int[2];//тек направление обхода углов
        /**
         * Per side, pairs of cell offsets for a tile placed at a turn, chosen by the previous
         * direction position times 2.
         */
        private static final int[][] sides_rot_dx_dy = new int[][]{{0, -2, 0, -1, 1, -2, -1, -1}, {1, 1, -1, 2, 0, 1, 0, 2}};//таблица для обрботки угловых случаев
        /**
         * Open pip value at each end of the chain, -1 before the first tile.
         */
        public static int[] sides_values = new int[2];//сами значения по бокам

        /**
         * 55 packed chain slots, one entry per side for chain_pos, sides_napr_pos and
         * sides_values, and chain_start_y at the end.
         */
        private static final int[] tbl_save_mass = new int[chain.length + 2 + 1];//массив для сохранения цепочки, первое значение домик, остальные смещения и доп параметры



        /**
         * Shift applied after rotating a tile by ang × 90° so that it lands back in the positive
         * quadrant, in tile widths. Example: a 90° clockwise turn maps a w × 2w tile to x in [−2w,
         * 0], so rot_dx[1] = 2 moves it right by 2w.
         */
        private static final int[] rot_dx = new int[]{0, 2, 1, 0};
        private static final int[] rot_dy = new int[]{0, 0, 2, 1};

        /**
         * Negative (a hand position) after take_from_bazar; otherwise the chain slot most recently
         * filled by add_domino.
         */
        private static int where;//где последний раз брал домик


        /**
         * Each run moves the scroll and every moving tile a third of the way to its target and
         * snaps once within min_coord_speed, or within 5° for angles. Example: 90 px with a 10 px
         * threshold goes 60, 40, 26.7, 17.8, 11.9, 7.9 remaining and then snaps. When nothing
         * moved it finishes the move and stops the task.
         */
        private static final Runnable move_card_run = new Runnable() {
            @Override
            public void run() {


                float dx, dy, da, ravn;
                int cs;
                // Stays 0 only if the scroll and every tile were already at their targets on this
                // run.
                ravn = 0;//таким образом я определ, что все уже на нужном месте

                dy = chain_need_scroll_y - chain_tek_scroll_y;
                if (dy != 0) {
                    ravn = 1;
                    if (Math.abs(dy) > min_coord_speed) chain_tek_scroll_y += dy / 3;
                    else chain_tek_scroll_y = chain_need_scroll_y;
                }

                for (int i = 0; i < col_on_table_moved; i++) {
                    cs = i * 2;
                    dx = need_coord[cs] - tek_coord[cs];
                    dy = need_coord[cs + 1] - tek_coord[cs + 1];
                    da = need_ang[i] - tek_ang[i];

                    if (dx != 0 || dy != 0 || da != 0) {
                        ravn = 1;
                        if (Math.abs(dx) > min_coord_speed) tek_coord[cs] += dx / 3;
                        else tek_coord[cs] = need_coord[cs];//уже близко

                        if (Math.abs(dy) > min_coord_speed) tek_coord[cs + 1] += dy / 3;
                        else tek_coord[cs + 1] = need_coord[cs + 1];//уже близко

                        if (Math.abs(da) > 5) tek_ang[i] += da / 3;
                        else tek_ang[i] = need_ang[i];//уже близко
                    }
                }

                // Set on every run, so Draw rebuilds the table image while the task runs.
                need_redraw = true;
                if (ravn == 0) { //всем попилу, можно закончить задачу
                    // A draw from the bazar fills card 2 with that many tiles and starts the
                    // taking animation; the moving tiles stay visible until the animation hook
                    // clears them.
                    if (where < 0) {
                        Generat_Things.generate_domino_thing(0, col_on_table_moved);//корректно заполнить формочку
                        GameAPI.take_domino_from_table(ScriptManager.get_game_person(where));
                    } else {
                        // col_on_table is the count from the last redraw_chain, which runs only
                        // after need_redraw_chain is set just below, so placing the first tile
                        // plays no sound.
                        if (col_on_table > 0)
                            Game.playSound(2, 0, GameAPI.pers == POS_USER ? 0.5f : 0.7f);
                        // The finished scroll moves into chain_start_y and the chain is redrawn
                        // with the new tile in it, so the moving copy can be dropped.
                        chain_start_y += chain_need_scroll_y;//вот тут перенес новый домик на зеленоку и рисую цепочку по новой, теперь надо бы все подсдвинуть и обнулить скролл
                        chain_tek_scroll_y = 0;
                        chain_need_scroll_y = 0;
                        need_redraw_chain = true;
                        col_on_table_moved = 0;
                    }
                    // Stopping releases any wait that take_from_bazar or add_domino set.
                    tbl.Stop(false);
                }

            }

        };


        //массив движущихся домиков на экране
        private static final int[] on_table_moved = new int[7];//массив индексов домиков
        /**
         * True for tiles coming from the bazar, which _Redraw draws with face_bmp instead of their
         * face.
         */
        private static final boolean[] on_table_moved_rubah = new boolean[on_table_moved.length];//рисовать домик на обратной стороне(из базара)
        private static final float[] tek_coord = new float[on_table_moved.length * 2];//координата сейчас
        private static final float[] need_coord = new float[tek_coord.length];//куда надо перейти
        private static final float[] tek_ang = new float[on_table_moved.length];//угол поворота сейчас
        private static final float[] need_ang = new float[tek_ang.length];//угол поворота куда надо
        /**
         * Shift from rot_dx and rot_dy for each moving tile's final angle, in unscaled tile
         * pixels.
         */
        private static final float[] need_ang_dlt = new float[tek_ang.length * 2];//кооректировка по осям x и y от угла


        /**
         * Table fill used when the table background setting is off.
         */
        private static int table_color = Color.rgb(0, 150, 0);


        public GameTable(Runnable r) {
            run = r;
        }

        /**
         * Sizes the table from the screen and picman_scal and lays out the bazar row and the chain
         * area. It also draws the background once, builds the perspective matrix and ends with
         * reset, which needs chain_bmp. Example: a 1280-pixel screen width with picman_scal 2
         * gives a table 1080 wide at x 100, with min_coord_speed 10.8.
         */
        public static void Init(Bitmap fbmp) {

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            height = MainActivity.height;
            // 100 figure units of screen width are left outside the table, half on each side.
            width = MainActivity.width - Game.picman_scal * 100;//до краев экрана еще или зеленоедорожки

            min_coord_speed = 0.01f * width;


            x = (MainActivity.width - width) / 2;
            y = 0;


            bmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bmp);
            canvas.clipRect(0, 0, bmp.getWidth(), bmp.getHeight(), Region.Op.REPLACE);


            final float margin_x, margin_y;//отступ от краев по x и краев цепочки от верхней линии стола
            margin_x = 0.02f * width;
            margin_y = margin_x;//много места не надо


            // The bazar row and the chain share the active width inside the side margins.
            final float table_active_width = width - 2 * margin_x;
            dmns_tbl_height = 2f * table_active_width / COL_CELL_WIDTH;
            dmns_tbl_scal = dmns_tbl_height / dmns_height_r;
            dmns_tbl_width = dmns_tbl_scal * dmns_width_r;

            // The chain area fills the height left below the bazar row: three margins and one tile
            // height are taken from the table height.
            chain_bmp = Bitmap.createBitmap((int) table_active_width, (int) (height - 3 * margin_y - dmns_tbl_height), Bitmap.Config.ARGB_8888);
            canvas_chain.setBitmap(chain_bmp);
            canvas_chain.clipRect(0, 0, chain_bmp.getWidth(), chain_bmp.getHeight(), Region.Op.REPLACE);

            chain_x = margin_x;
            chain_y = 2 * margin_y + dmns_tbl_height;


            bazar_bmp = Bitmap.createBitmap((int) table_active_width, (int) dmns_tbl_height, Bitmap.Config.ARGB_8888);
            canvas_bazar.setBitmap(bazar_bmp);
            canvas_bazar.clipRect(0, 0, bazar_bmp.getWidth(), bazar_bmp.getHeight(), Region.Op.REPLACE);
            bazar_x = margin_x;
            bazar_y = margin_y;

            fon_tbl_bmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

            //сделать картинку заднего фона
            final Sprite fon_spr = new Sprite();
            fon_spr.bmp = fbmp;
            fon_spr.setSize((int) width, (int) height);
            tmp_matrix.setScale(fon_spr.scal_x, fon_spr.scal_y);

            final Canvas fon_canvas = new Canvas();
            fon_canvas.setBitmap(fon_tbl_bmp);
            fon_canvas.drawBitmap(fon_spr.bmp, tmp_matrix, paint);
            fon_spr.free();


            // Height at which tiles are held while moving to or from a hand.
            hand_coord = 0.7f * height;//координаты в которых мы рисуем домик в руке, что бы туда бмстро прыгнуть

            //задам перспективу для того что бы рисовать рфм
            final float dw = 0.2f * width;

            // The rectangle is narrowed by 20% of its width on each side at the top, starts at
            // height / 8 (at least 1.05 banner heights) and ends height / 4 above the bottom.
            // Example: height 720 gives a top at 90 and a bottom at 540.
            float bottom_space = MainActivity.height / 4;
            float top_space = MainActivity.height / 8;

            if (top_space < 1.05f * Bomda.banner_height) top_space = 1.05f * Bomda.banner_height;//чем высота баннера


            matrix.setPolyToPoly(new float[]{0, 0, width, 0, width, height, 0, height},
                    0, new float[]{dw, top_space, width - dw, top_space, width, height - bottom_space, 0, height - bottom_space},
                    0, 4);

            matrix.postTranslate(x, y);

            bazar_text_size = bazar_bmp.getHeight();
            tmp_paint.setTextSize(bazar_text_size);

            // Room at the left of the bazar row for a two-digit tile count.
            bazar_text_width = 1.1f * UIForm.getTextWidth("20", tmp_paint);


            reset();


        }

        /**
         * True while either open end is -1, meaning the chain is empty, or when pers holds a tile
         * with a half equal to an open end. Example: open ends {3, 5} and a 5-6 in hand give true.
         */
        public static boolean have_hod(int pers) {

            boolean result = true;
            if (sides_values[0] < 0 || sides_values[1] < 0) return result;//первый ход, у всех он есть

            for (int side = 0; side < 2; side++) {
                final int side_val = sides_values[side];
                for (int i = 0; i < dmns_pos.length; i++) {
                    if (dmns_pos[i] == pers && (dmns_values[i][0] == side_val || dmns_values[i][1] == side_val)) return result;
                }
            }

            result = false;

            return result;
        }

        public static void reset() {

            // -999 puts every tile outside both hands and the bazar until new_game or get_state
            // assigns them.
            for (int i = 0; i < dmns_pos.length; i++) {
                dmns_pos[i] = -999;
            }

            col_on_table = 0;
            col_in_bazar = 0;
            col_on_table_moved = 0;


            for (int i = 0; i < chain.length; i++) chain[i] = -1;
            chain_pos[0] = -1;
            chain_pos[1] = -1;
            sides_napr_pos[0] = 0;
            sides_napr_pos[1] = 0;
            sides_values[0] = -1;
            sides_values[1] = -1;

            // The first tile is centred across the chain area, two tile widths above its bottom.
            chain_start_x = (int) (0.5f * chain_bmp.getWidth() - 0.5f * dmns_tbl_width);//по центра по ширине
            chain_start_y = (int) (chain_bmp.getHeight() - 2 * dmns_tbl_width);//сюда заеду первый домик и расту вверх вниз

            need_redraw_bazar = true;
            need_redraw_chain = true;

            need_redraw = true;

        }

        /**
         * Clears the table and hands, moves every tile to the bazar, then refreshes the user's
         * form and the computer strip.
         */
        public static void new_game() {

            GameAPI.before_new_game();


            for (int i = 0; i < dmns_pos.length; i++) {
                dmns_pos[i] = POS_BAZAR;
            }


            int col_iter = dmns_pos.length * 5;
            for (int i = 0; i < col_iter; i++) {
                int r = rnd.nextInt(dmns_pos.length - 1) + 1;//никогда не мешать сам с собой
                int tmp = dmns_pos[0];
                dmns_pos[0] = dmns_pos[r];
                dmns_pos[r] = tmp;
            }

            UI.update_domino_form(-999, false);
            CPU_dmns_bmp.update();
            need_redraw_bazar = true;


        }


        /**
         * Moves col randomly chosen bazar tiles to pers and animates them face down from the bazar
         * row to that person's side. col must not exceed the tiles in the bazar nor the 7 moving
         * slots.
         */
        public static void take_from_bazar(int col, int pers) {

            Game.playSound(8, 0, 0.7f);

            where = pers;


            // bzr collects the indexes of the bazar tiles; the swaps below always exchange entry 0
            // with some other entry, and the first col entries are then taken.
            final int bzr[] = new int[dmns_pos.length];
            int col_bzr = 0;

            for (int i = 0; i < dmns_pos.length; i++) {
                if (dmns_pos[i] == POS_BAZAR) {
                    bzr[col_bzr] = i;
                    col_bzr++;
                }
            }

            if (col_bzr > 1) {
                for (int i = 0; i < col_bzr * 5; i++) {
                    int r = rnd.nextInt(col_bzr - 1) + 1;//никогда не мешать сам с собой
                    int tmp = bzr[0];
                    bzr[0] = bzr[r];
                    bzr[r] = tmp;
                }
            }

            // The taken tiles fan out vertically around hand_coord. Example: tile width 60 and col
            // 3 give dy 30 and a spread of 120, so the targets are hand_coord − 60, −30 and 0.
            float dy = 0.5f * dmns_tbl_width;
            float heig = dmns_tbl_width + (col - 1) * dy;

            col_on_table_moved = 0;

            for (int i = 0; i < col; i++) {
                int nom = bzr[i];
                dmns_pos[nom] = pers;
                final int cotm = col_on_table_moved;
                final int cotm2 = cotm * 2;
                on_table_moved[cotm] = nom;
                on_table_moved_rubah[cotm] = true;

                // Tiles start beside the bazar count and travel to x 0 for the user or to the
                // right edge for the computer, turning from 0° to 90°.
                tek_coord[cotm2] = bazar_x + bazar_text_width;
                need_coord[cotm2] = pers == POS_USER ? 0 : width - dmns_tbl_height;
                tek_coord[cotm2 + 1] = bazar_y;
                need_coord[cotm2 + 1] = hand_coord - heig / 2 + i * dy;

                final int ang = 1;
                tek_ang[cotm] = 0;
                need_ang[cotm] = 90;

                need_ang_dlt[cotm2] = rot_dx[ang] * dmns_width_r;
                need_ang_dlt[cotm2 + 1] = rot_dy[ang] * dmns_width_r;

                col_on_table_moved++;
            }


            tbl.setWait(true);
            tbl.Start(10);


            need_redraw_bazar = true;//в базаре меньше

        }


        /**
         * Turns ang by how far this side's current direction has rotated from its first one,
         * wrapped into 0..3. Example: side 1 at position 2 gives 3 − 1 = 2, so ang 1 becomes 3.
         */
        private static int calc_draw_ang(int ang, int side) {
            int res = ang + (sides_napr[side][sides_napr_pos[side]] - sides_napr[side][0]);
            if (res < 0) res += 4;
            if (res > 3) res -= 4;
            return res;
        }

        public static int get_col_on_table() {
            return col_on_table;
        }

        public static int get_col_in_bazar() {
            return col_in_bazar;
        }


        /**
         * Places tile nom at end side for pers: it takes the next chain slot, chooses the tile's
         * angle and grid cell from the direction rules, and starts the move animation. Returns
         * null when no half of the tile matches that open end, otherwise the table task.
         */
        public static MainActivity.Task add_domino(int nom, int side, int pers) {

            GameAPI.last_pers_hod = pers;

            Game.playSound(8, 0, GameAPI.pers == POS_CPU ? 1.3f : 1f);

            int n = CHAIN_START, pred_n = -1;

            int ang = -1, napr, start_x = 0;
            int dmns_another_side = 0;
            boolean is_out = false;


            int x_pred, y_pred, x1_pred, x2_pred, pang, side_napr, draw_ang, new_x, new_y;

            // With tiles already down, the slot moves one step outward from CHAIN_START; otherwise
            // this is the first tile, at 27 with no predecessor.
            if (chain_pos[0] >= 0 && chain_pos[1] >= 0) {//спереди есть домино

                // Example: chain_pos[0] going from 0 to 1 gives slot 26 with predecessor 27; on
                // side 1 the same step gives slot 28.
                chain_pos[side]++;
                if (side == 0) {
                    n -= chain_pos[side];
                    pred_n = n + 1;
                } else {
                    n += chain_pos[side];
                    pred_n = n - 1;
                }


            } else {//первый ходик
                chain_pos[0] = 0;
                chain_pos[1] = 0;
            }


            where = n;//куда давал

            chain[n] = nom;

            dmns_pos[nom] = n;


            int[] d_val = dmns_values[nom];


            // The first tile lies at angle 3; its second half opens the other end and its first
            // half this end. Example: 2-5 played on side 0 leaves open ends {2, 5}.
            if (pred_n == -1) {//первый домик в цепочке
                ang = 3;
                sides_values[side == 0 ? 1 : 0] = d_val[1];
            }


            // A double always starts crosswise at angle 0.
            if (d_val[0] == d_val[1]) ang = 0;


            // The half equal to the open end faces the chain, giving angle 1 or 3 depending on
            // side and half. Example: open end 4 on side 1 with tile 4-6 matches half 0, so ang 3
            // and the new open end is 6.
            if (ang == -1) {

                int dmn_side = -1;
                for (int i = 0; i < 2; i++) {
                    if (sides_values[side] == d_val[i]) {
                        dmn_side = i;
                        break;
                    }
                }

                if (dmn_side == -1) return null;//ошибка, не могу поставить этот домик сюда

                if (dmn_side == 0) dmns_another_side = 1;
                else dmns_another_side = 0;


                if (side == 0) {
                    if (dmn_side == 0) ang = 1;
                    else ang = 3;
                } else {
                    if (dmn_side == 0) ang = 3;
                    else ang = 1;
                }

            }

            // The open end becomes the other half; for a double both halves are equal.
            sides_values[side] = d_val[dmns_another_side];


            if (pred_n == -1) {
                chain_ang[n] = ang;
                chain_side_napr[n] = 0;
                chain_draw_ang[n] = ang;
            } else {

                //двигаю дальше
                x_pred = chain_dx_dy[pred_n * 2];
                // Cell of the previous tile; start_x below is chain_start_x in cells plus one, so
                // checks can use table columns.
                y_pred = chain_dx_dy[pred_n * 2 + 1];


                //смещение стола в ячейках размером с домик
                start_x = (int) (chain_start_x / dmns_tbl_width) + 1;

                int x0, x1;

                // A crosswise double near a table edge (predecessor left of column 3 while going
                // left, or right of column 14 while going right) is laid lengthwise so the turn
                // has room.
                if (ang == 0 || ang == 2) {

                    pang = chain_ang[pred_n];
                    side_napr = sides_napr[side][sides_napr_pos[side]];

                    x1_pred = start_x + x_pred;
                    x2_pred = x1_pred + ((pang == 0 || pang == 2) ? 1 : 2);

                    if ((x1_pred < 3 && side_napr == 3) || (x2_pred > COL_CELL_WIDTH - 3 && side_napr == 1)) {
                        ang = 1;
                    }

                }


                // Tries a placement; if the tile would leave columns 0..17 the side moves on to
                // its next direction and the loop tries again.
                do {

                    side_napr = sides_napr[side][sides_napr_pos[side]];
                    draw_ang = calc_draw_ang(ang, side);


                    // Same direction as the previous tile (or following the first tile) means a
                    // straight step; otherwise the previous tile started a turn and the branch
                    // below uses corner offsets.
                    if (chain_side_napr[pred_n] == side_napr || pred_n == CHAIN_START) {
                        int if1, if2;

                        ///Поидее мне важно ток из какого угла выхожу
                        if (side_napr == 3) napr = draw_ang;
                        else napr = chain_draw_ang[pred_n];

                        // A step along an upright direction is 1 cell across and 2 down the row; a
                        // lying one the reverse. Example: going right from a lying tile at x 0
                        // gives new x 2.
                        if (napr == 0 || napr == 2) {
                            if1 = 1;
                            if2 = 2;
                        } else {
                            if1 = 2;
                            if2 = 1;
                        }


                        new_x = x_pred + napr_dx[side_napr] * if1;
                        new_y = y_pred + napr_dy[side_napr] * if2;//если сдвинул кординату, значит в следующий раз буду по новому с ней работать

                        // x0 to x1 is the tile's extent in table columns: 1 cell when upright, 2
                        // when lying.
                        x0 = start_x + new_x;
                        x1 = x0 + (draw_ang == 0 || draw_ang == 2 ? 1 : 2);


                        //проверка намба ван
                        if (x0 < 0 || x1 > COL_CELL_WIDTH) {
                            is_out = true;

                        } else {
                            is_out = false;
                        }

                        if (is_out) {//вышли за границы, надо продолжить разворот

                            sides_napr_pos[side]++;

                        }

                        // While side 1 runs along a downward part of its path (positions 1 and 3),
                        // the chain is scheduled to scroll up by 2.5 tile widths.
                        float scroll_kf = 0;

                        //тут проверить сдвиг поля
                        if (side == 1 && (sides_napr_pos[side] == 1 || sides_napr_pos[side] == 3)) {
                            scroll_kf = 2.5f;
                        }


                        // 1 − side × 2 is −1 for side 1, so the target offset is upward.
                        if (scroll_kf != 0) {//надо чет подсдвинуть
                            chain_need_scroll_y = scroll_kf * dmns_tbl_width * (1 - side * 2);
                            chain_tek_scroll_y = 0;
                        }


                    } else {//провернута сторона
                        is_out = false;

                        // The corner offset is chosen by the direction position used before the
                        // turn, wrapping to the last entry from position 0.
                        napr = sides_napr_pos[side] - 1;//на 1 до этого было

                        if (napr < 0) napr += sides_napr[side].length;//сделать оборот

                        napr *= 2;
                        new_x = x_pred + sides_rot_dx_dy[side][napr];
                        new_y = y_pred + sides_rot_dx_dy[side][napr + 1];

                        // A double on a corner is laid lengthwise.
                        if (ang == 0 || ang == 2) {
                            ang = 1;//пофиг, надо повернуть на месте
                        }

                    }


                }
                while (is_out);

                // The last attempt, which stayed inside the table, is stored for redraw_chain,
                // put_state and later placements.
                chain_ang[n] = ang;
                chain_dx_dy[n * 2] = new_x;
                chain_dx_dy[n * 2 + 1] = new_y;
                chain_draw_ang[n] = calc_draw_ang(ang, side);

                chain_side_napr[n] = side_napr;

                // Runs up or down are one tile long, so after a vertical step the side moves on to
                // its next direction, wrapping to 0 after 3.
                if (side_napr == 2 || side_napr == 0) sides_napr_pos[side]++;

                if (sides_napr_pos[side] >= sides_napr[side].length) sides_napr_pos[side] = 0;


            }

            // The tile is added as a moving entry behind any already moving; move_card_run resets
            // the count once everything arrives.
            add_moved_dmns(n, pers, false);
            tbl.setWait(true);
            tbl.Start(10);

            need_redraw = true;//cчитаем новое

            return tbl;
        }

        /**
         * Packs each chain slot into one int of four bytes: tile index, x + 17, y + 17, and ang <<
         * 4 | draw_ang << 2 | side_napr. Example: ang 1, draw_ang 3, side_napr 2 give 0b011110 =
         * 30; get_state reads them back with PackIMG.intToBytes.
         */
        private static void put_state() {
            final byte bts[] = new byte[4];
            for (int i = 0; i < chain.length; i++) {
                bts[0] = (byte) chain[i];
                // Adding COL_CELL_WIDTH stores cell offsets shifted by 17, and get_state subtracts
                // it again.
                bts[1] = (byte) (chain_dx_dy[i * 2] + COL_CELL_WIDTH);
                bts[2] = (byte) (chain_dx_dy[i * 2 + 1] + COL_CELL_WIDTH);
                bts[3] = (byte) chain_ang[i];


                bts[3] <<= 2;
                bts[3] += chain_draw_ang[i];

                bts[3] <<= 2;
                bts[3] += chain_side_napr[i];


                tbl_save_mass[i] = PackIMG.bytesToInt(bts, 0);

            }
            // The two entries after the chain hold chain_pos, sides_napr_pos and sides_values for
            // side 0 and side 1.
            for (int i = chain.length; i < tbl_save_mass.length - 1; i++) {
                final int n = i - chain.length;
                bts[0] = (byte) chain_pos[n];
                bts[1] = (byte) sides_napr_pos[n];
                bts[2] = (byte) sides_values[n];
                bts[3] = 0;

                tbl_save_mass[i] = PackIMG.bytesToInt(bts, 0);
            }

            // The last entry keeps chain_start_y as a plain int, because scrolling can move it
            // past a byte's range.
            tbl_save_mass[chain.length + 2] = chain_start_y;

        }

        /**
         * Reverses put_state and marks every part of the table for redrawing.
         */
        private static void get_state() {

            final byte bts[] = new byte[4];
            for (int i = 0; i < chain.length; i++) {
                PackIMG.intToBytes(bts, tbl_save_mass[i]);

                chain[i] = bts[0];
                chain_dx_dy[i * 2] = bts[1] - COL_CELL_WIDTH;
                chain_dx_dy[i * 2 + 1] = bts[2] - COL_CELL_WIDTH;
                // The masks take the two 2-bit fields of the last byte back out.
                chain_ang[i] = (bts[3] & 0b110000) >>> 4;
                chain_draw_ang[i] = (bts[3] & 0b1100) >>> 2;
                chain_side_napr[i] = bts[3] & 0b11;

            }
            for (int i = chain.length; i < tbl_save_mass.length - 1; i++) {
                PackIMG.intToBytes(bts, tbl_save_mass[i]);

                final int n = i - chain.length;

                chain_pos[n] = bts[0];
                sides_napr_pos[n] = bts[1];
                sides_values[n] = bts[2];
            }

            chain_start_y = tbl_save_mass[chain.length + 2];

            need_redraw_bazar = true;
            need_redraw_chain = true;
            need_redraw = true;
        }

        /**
         * Queues the tile in slot pos_in_chain to fly from the player's side at hand_coord to its
         * chain cell in table coordinates.
         */
        private static void add_moved_dmns(int pos_in_chain, int pers, boolean rubah) {
            final int nom = chain[pos_in_chain];
            final int pos_2 = pos_in_chain * 2;
            final int cotm = col_on_table_moved;
            final int cotm2 = cotm * 2;

            on_table_moved[cotm] = nom;
            on_table_moved_rubah[cotm] = rubah;


            // The user's tiles start at the left edge and the computer's at the right.
            tek_coord[cotm2] = pers == POS_USER ? 0 : width - dmns_tbl_width;
            need_coord[cotm2] = chain_x + chain_start_x + (int) (dmns_tbl_width * chain_dx_dy[pos_2]);
            tek_coord[cotm2 + 1] = hand_coord;
            // The pending scroll is added, so the tile lands where the chain will be once the
            // scroll finishes.
            need_coord[cotm2 + 1] = chain_y + chain_start_y + chain_need_scroll_y + (int) (dmns_tbl_width * chain_dx_dy[pos_2 + 1]);

            final int ang = chain_draw_ang[pos_in_chain];
            // The flight starts at 0° for angles 0 and 1 and at 180° for 2 and 3, so a tile never
            // turns more than 90° on the way; for ang 3 that is 180° to 270°.
            final int i = ang > 1 ? 2 : 0;//антиповорот, в процессе движения может отскочить угол кадра

            // Angles 0 and 2 are placed half a tile width higher, the same shift redraw_chain
            // applies.
            if (chain_ang[pos_in_chain] == 0 || chain_ang[pos_in_chain] == 2) {
                //моя ошибка, если задаю угол 0 или 2 должен задавать кординату в центр, что бы потом штучки проверялки работали, но для данного отображения это не подходит, поэтому у домика от этого 2 ведущие планки
                need_coord[cotm2 + 1] -= dmns_tbl_width / 2;
            }


            tek_ang[cotm] = i * 90;
            need_ang[cotm] = ang * 90;

            need_ang_dlt[cotm2] = rot_dx[ang] * dmns_width_r;
            need_ang_dlt[cotm2 + 1] = rot_dy[ang] * dmns_width_r;

            col_on_table_moved++;

        }

        /**
         * Repaints every occupied slot from the side-0 end to the side-1 end into chain_bmp and
         * recounts col_on_table.
         */
        private static void redraw_chain() {

            chain_bmp.eraseColor(Color.TRANSPARENT);


            // With chain_pos both -1 the range is 28 to 26 and nothing is drawn.
            int start = CHAIN_START - chain_pos[0];
            int stop = CHAIN_START + chain_pos[1];

            col_on_table = 0;

            for (int i = start; i <= stop; i++) {
                final int x_ = chain_start_x + (int) (dmns_tbl_width * chain_dx_dy[i * 2]);
                final int y_ = chain_start_y + (int) (dmns_tbl_width * chain_dx_dy[i * 2 + 1]);


                final int draw_ang = chain_draw_ang[i];

                // Rotation first, then the rot shift in tile pixels, then scaling to table size,
                // then moving to the cell.
                tmp_matrix.setRotate(draw_ang * 90);
                tmp_matrix.postTranslate(rot_dx[draw_ang] * dmns_width_r, rot_dy[draw_ang] * dmns_width_r);
                final int ang = chain_ang[i];

                final int y_offset;
                if (ang == 0 || ang == 2) {//моя ошибка, если задаю угол 0 или 2 должен задавать кординату в центр, что бы потом штучки проверялки работали, но для данного отображения это не подходит, поэтому у домика от этого 2 ведущие планки
                    y_offset = (int) (y_ - dmns_tbl_width / 2);
                } else y_offset = y_;

                tmp_matrix.postScale(dmns_tbl_scal, dmns_tbl_scal);
                tmp_matrix.postTranslate(x_, y_offset);
                canvas_chain.drawBitmap(dmns_bmp[chain[i]], tmp_matrix, paint);


                col_on_table++;
            }


        }

        /**
         * Builds the working table image: background, bazar row, chain at its current scroll, and
         * moving tiles on top.
         */
        private static void _Redraw() {

            // Without the table background setting, or without its bitmap, the table is a plain
            // fill.
            if (SaveState.game_settings[2] != 1 || fon_tbl_bmp == null) {
                canvas.drawColor(table_color);
            } else {
                canvas.drawBitmap(fon_tbl_bmp, 0, 0, null);
            }


            //рисую дно базара
            if (need_redraw_bazar) {
                redraw_bazar();
                need_redraw_bazar = false;
            }
            canvas.drawBitmap(bazar_bmp, bazar_x, bazar_y, null);


            //цепочка рисуеться тут, нарисовывая ее пока не обновится
            if (need_redraw_chain) {
                redraw_chain();
                need_redraw_chain = false;
            }
            // tek scroll is added here only; the chain bitmap itself is redrawn only when flagged.
            canvas.drawBitmap(chain_bmp, chain_x, chain_y + chain_tek_scroll_y, null);

            //домики в движении

            for (int i = 0; i < col_on_table_moved; i++) {


                final int n = i * 2;
                tmp_matrix.setRotate(tek_ang[i]);


                tmp_matrix.postTranslate(need_ang_dlt[n], need_ang_dlt[n + 1]);
                tmp_matrix.postScale(dmns_tbl_scal, dmns_tbl_scal);
                tmp_matrix.postTranslate(tek_coord[n], tek_coord[n + 1]);

                // Tiles coming from the bazar are shown by their back; every other moving tile
                // shows its face.
                final Bitmap bitmap = on_table_moved_rubah[i] ? face_bmp : dmns_bmp[on_table_moved[i]];
                canvas.drawBitmap(bitmap, tmp_matrix, null);
            }


        }

        /**
         * Counts the bazar tiles and spreads their backs evenly across the row, then writes the
         * count at the left.
         */
        private static void redraw_bazar() {

            bazar_bmp.eraseColor(Color.TRANSPARENT);
            col_in_bazar = 0;
            for (int i = 0; i < dmns_pos.length; i++) {
                if (dmns_pos[i] == POS_BAZAR) col_in_bazar++;
            }


            // A positive spare width becomes gaps over n + 1 spaces, a negative one becomes
            // overlap over n − 1. Example: 900 px and 14 tiles of 60 leave 60 / 15 = 4; 16 tiles
            // give −60 / 15 = −4.
            final float w_ = bazar_bmp.getWidth() - bazar_text_width;
            float _dx = w_ - col_in_bazar * dmns_tbl_width;
            int kk = _dx > 0 ? 1 : -1;//для минусовых дельт сдвиг от обратного
            _dx /= (col_in_bazar + kk);
            // The gap never exceeds the row's left margin bazar_x.
            if (_dx > bazar_x) _dx = bazar_x;//ну от центра то надо есть


            col_in_bazar = 0;

            for (int i = 0; i < dmns_pos.length; i++) {
                if (dmns_pos[i] == POS_BAZAR) {
                    tmp_matrix.setScale(dmns_tbl_scal, dmns_tbl_scal);
                    tmp_matrix.postTranslate(bazar_text_width + col_in_bazar * (dmns_tbl_width + _dx), 0);

                    canvas_bazar.drawBitmap(face_bmp, tmp_matrix, paint);


                    col_in_bazar++;
                }
            }


            // No count text is drawn for an empty bazar.
            if (col_in_bazar > 0) {

                tmp_paint.setTextSize(bazar_text_size);
                tmp_paint.setColor(Color.BLACK);
                canvas_bazar.drawText(String.valueOf(col_in_bazar), 0, bazar_text_size, tmp_paint);
            }
        }


        /**
         * Rebuilds the working image only when something is flagged, then draws it through the
         * perspective matrix.
         */
        public static void Draw(Canvas canv) {

            if (need_redraw || need_redraw_chain || need_redraw_bazar) {
                need_redraw = false;

                _Redraw();

            }

            // Bitmap filtering is off while tiles are moving.
            canv.drawBitmap(bmp, matrix, tbl.runing ? null : paint);


        }


    }

    /**
     * Static helpers and state that the game scripts use for turns, walking, speech, mood and
     * moving tiles.
     */
    static class GameAPI {//в этом кксе всякие ф-ции для использования в игровых скриптов
        //POSITION
        public static int pers;//сейчас это кто ходит
        /**
         * pers is whose turn it is; act and act_side hold the tile and end for the move being
         * prepared, read by run_drop_domino.
         */
        public static int act, dop_act;//сейчас это переменные про ход который собирается сделать бот или игрок
        public static int act_side;//на какую сторону ход
        public static int last_pers_hod;


        //КУДА ИДЕМ
        private static MainActivity.Task walk_aa;
        private static GamePerson walk_man;
        private static float walk_need_x, walk_need_y;
        private static float walk_speed;
        public static float pos_scene_x1, pos_scene_x2, pos_scene_y;//where the persons stand at the table

        //фразы для диалогов
        public static final String[] dialog_idle_text = getMassResStr(R.string.idle_text);


        //ГЕРОИ
        public static GamePerson man, cpu;


        /**
         * Rows are indexed by the user's ladder step (negative save_mass[1]).
         */
        public static final PicMan.Person[] man_pers = new PicMan.Person[]{PicMan.pers[1], PicMan.pers[1], PicMan.pers[1]};
        public static final PicMan.Garb[] man_garb = new PicMan.Garb[]{PicMan.garbs[1], PicMan.garbs[38], PicMan.garbs[39]};

        /**
         * One row per level, with 3, 4 and 5 entries; add_level_pos uses these lengths as the
         * thresholds for changing level.
         */
        public static final PicMan.Person[][] cpu_pers = new PicMan.Person[][]{
                {PicMan.pers[68], PicMan.pers[68], PicMan.pers[68]},
                {PicMan.pers[69], PicMan.pers[70], PicMan.pers[70], PicMan.pers[70]},
                {PicMan.pers[71], PicMan.pers[72], PicMan.pers[72], PicMan.pers[72], PicMan.pers[72]}
        };

        public static final PicMan.Garb[][] cpu_garbs = new PicMan.Garb[][]{
                {PicMan.garbs[40], PicMan.garbs[43], PicMan.garbs[44]},
                {PicMan.garbs[41], PicMan.garbs[41], PicMan.garbs[45], PicMan.garbs[46]},
                {PicMan.garbs[42], PicMan.garbs[42], PicMan.garbs[47], PicMan.garbs[48], PicMan.garbs[46]}
        };


        public static final String[][] cpu_garb_descr = new String[][]{
                getMassResStr(R.string.bot0_cloths),
                getMassResStr(R.string.bot1_cloths),
                getMassResStr(R.string.bot2_cloths)
        };

        //перемменная для задержки
        private static MainActivity.Task sleep_task = new MainActivity.Task(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Stops itself once its ip reaches 1.
                                                                                    if (sleep_task.ip == 1)
                                                                                        sleep_task.Stop(false);
                                                                                }
                                                                            }
        );
        /**
         * Each run moves the walker up to walk_speed on each axis; when both axes are closer than
         * that it snaps to the target and stops the walk animation and itself. Example: speed 6
         * and 20 px left give 14, 8, 2 and then the snap.
         */
        private static final MainActivity.Task walk_tsk = new MainActivity.Task(new Runnable() {
            @Override
            public void run() {
                float tx, ty, dx, dy, mdx, mdy;
                tx = walk_man.x1;
                ty = walk_man.y1;
                dx = tx - walk_need_x;
                dy = ty - walk_need_y;
                mdx = Math.abs(dx);
                mdy = Math.abs(dy);
                if (mdx >= walk_speed) {
                    if (dx < 0) tx += walk_speed;
                    else tx -= walk_speed;
                }
                if (mdy >= walk_speed) {
                    if (dy < 0) ty += walk_speed;
                    else ty -= walk_speed;
                }

                if (mdx < walk_speed && mdy < walk_speed) {
                    tx = walk_need_x;
                    ty = walk_need_y;
                    walk_aa.Stop(false);//закрываем действие
                    walk_tsk.Stop(false);
                }
                walk_man.x1 = tx;
                walk_man.x2 = walk_man.width + tx;
                walk_man.y1 = ty;
                walk_man.y2 = walk_man.height + ty;
            }
        });


        public static String getResStr(int id) {
            return app.getResources().getText(id).toString();
        }

        /**
         * The resource text holds several entries separated by '@'.
         */
        public static String[] getMassResStr(int id) {

            return app.getResources().getText(id).toString().split("@");
        }

        /**
         * Sets act and act_side to the computer's move. It needs at least one playable tile: with
         * none, the random branch calls nextInt(0), which throws. hods is sized from
         * col_cpu_cards, so CPU_dmns_bmp.update must have counted the hand.
         */
        public static void find_cpu_best_hod(boolean hard) {

            // собираю все домино цпу, которые можно поставить
            final int[] hods = new int[CPU_dmns_bmp.col_cpu_cards * 2],

                    hods_sides = new int[hods.length];
            final boolean[] hods_up = new boolean[hods.length];

            int col_hods = 0;

            int side_val;
            boolean up, down_match;


            // Collects every computer tile that matches an open end, once per side it fits.
            for (int side = 0; side < 2; side++) {

                side_val = GameTable.sides_values[side];

                for (int i = 0; i < dmns_pos.length; i++) {
                    if (dmns_pos[i] == POS_CPU) {
                        up = dmns_values[i][0] == side_val;
                        down_match = dmns_values[i][1] == side_val;


                        if (side_val == -1 || up || down_match) {
                            hods[col_hods] = i;
                            hods_sides[col_hods] = side;
                            hods_up[col_hods] = up;

                            col_hods++;
                        }
                    }
                }

                // On an empty chain every computer tile is a candidate for side 0 only.
                if (side_val == -1) break;//у обоих сторон пусто, значит не переключаемся с верхней и выходим
            }


            int res = -1;

            // A single candidate is taken directly, and a non-hard move is a random candidate.
            if (col_hods == 1) res = 0;

            if (!hard) {
                res = rnd.nextInt(col_hods);
            }


            if (res != -1) {
                //нашел один вариант, его и возворащаю
                act = hods[res];
                act_side = hods_sides[res];
            } else {
                //считаю, сколько раз каждое число встречается на руке
                final int[] msts = new int[7];
                // msts[v] counts how often value v appears on halves in the computer's hand.
                for (int i = 0; i < dmns_pos.length; i++) {
                    if (dmns_pos[i] == POS_CPU) {
                        final int[] tmp_m = dmns_values[i];
                        msts[tmp_m[0]]++;
                        msts[tmp_m[1]]++;
                    }
                }


                final int[] pts = new int[col_hods];

                int[] tmp_m;
                int an_side;//номер сторонки, которая неактивная,  на которой домичек
                int an_side_val, hit_val;


                final int k0 = 10, k1 = 5;

                //считаю очки для каждого хода
                for (int i = 0; i < col_hods; i++) {
                    // Score: each half earns 10 per hand occurrence plus its value, +5 when the
                    // new open end occurs in hand, and +5 per occurrence when the new open end
                    // equals the other open end. Example with hand {2-5, 5-6, 1-1} and ends {5,
                    // 3}: 2-5 scores 42 and 5-6 scores 46.
                    tmp_m = dmns_values[hods[i]];

                    //очки за частоту чисел на руке и их величину
                    pts[i] += msts[tmp_m[0]] * k0 + tmp_m[0];
                    pts[i] += msts[tmp_m[1]] * k0 + tmp_m[1];

                    an_side = hods_sides[i] == 0 ? 1 : 0;
                    an_side_val = GameTable.sides_values[an_side];

                    // hit_val is the half that becomes the open end: the lower half when the upper
                    // one matched, otherwise the upper.
                    hit_val = hods_up[i] ? tmp_m[1] : tmp_m[0];


                    if (msts[hit_val] > 0) pts[i] += k1;

                    if (hit_val == an_side_val) pts[i] += msts[an_side_val] * k1;

                }


                // On equal scores the earliest candidate wins, since only a larger score replaces
                // it.
                int max = Integer.MIN_VALUE, max_ndx = 0;


                for (int i = 0; i < col_hods; i++) {

                    if (pts[i] > max) {
                        max = pts[i];
                        max_ndx = i;
                    }

                }


                act = hods[max_ndx];
                act_side = hods_sides[max_ndx];
            }

        }

        public static void show_toast(String str) {
            app.show_toast(str);
        }

        /**
         * pos 0 searches both hands; any other value searches only that position, because -888
         * never matches. Returns the index of the highest double, or -1 if none is found.
         */
        public static int find_bigger_double(int pos) {

            final int[] poss = new int[2];

            if (pos == 0) {
                poss[0] = POS_USER;
                poss[1] = POS_CPU;
            } else {
                poss[0] = pos;
                poss[1] = -888;
            }

            int max_db = -1, max_db_nom = -1;


            for (int i = 0; i < dmns_pos.length; i++) {


                if (dmns_values[i][0] == dmns_values[i][1]) {
                    if (dmns_pos[i] == poss[0] || dmns_pos[i] == poss[1]) {
                        if (dmns_values[i][0] > max_db) {
                            max_db = dmns_values[i][0];
                            max_db_nom = i;
                        }
                    }
                }
            }


            return max_db_nom;

        }

        /**
         * Sums each hand's pips into last_game_score, counts an empty hand as 25, and names the
         * side with fewer pips as the winner; on a tie it returns last_pers_hod. Example: user 3-4
         * (7) against computer 6-6 (12) gives POS_USER.
         */
        public static int calc_on_fish(int dmns_p[]) {
            int res, tmp;
            final int sc[] = SaveState.last_game_score;

            sc[0] = 0;
            sc[1] = 0;

            for (int j = 0; j < dmns_p.length; j++) {
                tmp = dmns_p[j];
                if (tmp != POS_USER && tmp != POS_CPU) continue;
                sc[tmp + 2] += dmns_values[j][0] + dmns_values[j][1];
            }

            if (sc[0] == 0) sc[0] = 25;
            if (sc[1] == 0) sc[1] = 25;

            if (sc[0] > sc[1]) res = POS_USER;
            else if (sc[0] < sc[1]) res = POS_CPU;
            else res = last_pers_hod;

            return res;
        }


        /**
         * Takes a free active animation, binds it to the person and, if start is set, starts it;
         * reset_to_def is passed on as need_reset_kadrs.
         */
        public static MainActivity.Task SetAnimation(GamePerson man, PicMan.Animation anim, int repeat, boolean start, boolean reset_to_def) {

            final PicMan.ActiveAnimation aa = PicMan.getFreeActiveAnimation();
            aa.Set(man, anim, repeat);
            aa.need_reset_kadrs = reset_to_def;


            if (start) {
                aa.Start();
            }


            return aa;
        }

        public static MainActivity.Task SetAnimation(GamePerson man, PicMan.Animation anim, int repeat, boolean start) {
            return SetAnimation(man, anim, repeat, start, true);
        }

        /**
         * Marks the delay task as waited on and starts it with the given time.
         */
        public static void sleep(int time) {
            sleep_task.wait = true;
            sleep_task.Start(time);
        }

        /**
         * Any value other than POS_USER gives the computer person.
         */
        public static GamePerson get_person(int pers) {
            return pers == POS_USER ? man : cpu;
        }

        /**
         * Only POS_CPU gives the user; every other value gives the computer.
         */
        public static GamePerson get_opp_person(int pers) {
            return pers == POS_CPU ? man : cpu;
        }

        /**
         * Starts a walk toward (x, y) with a random, endlessly repeated walk animation, facing
         * left when the target is left of the person.
         */
        public static void walk_to(GamePerson man, float x, float y, boolean hand_anim) {

            walk_man = man;
            walk_need_x = x;
            walk_need_y = y;
            // Integer division: a 1280-pixel width gives a step of 6.
            walk_speed = MainActivity.width / 200;

            walk_man.mirror = x < walk_man.x1;

            // Without hand_anim the last walk animation is never chosen.
            int tmp = hand_anim ? PicMan.walk_anim.length : PicMan.walk_anim.length - 1;

            final PicMan.Animation anim = PicMan.walk_anim[rnd.nextInt(tmp)];

            walk_aa = SetAnimation(walk_man, anim, -1, true, true);

            walk_tsk.setWait(true);
            walk_tsk.Start(50);

        }

        /**
         * Say waits 500 ms after the text and does not wait on the cloud itself; SayW also waits
         * on the cloud.
         */
        public static MainActivity.Task Say(GamePerson obj, String str) {


            return Say_(obj, str, 500, true, true, false);
        }

        public static MainActivity.Task SayW(GamePerson obj, String str) {
            return Say_(obj, str, 500, true, true, true);
        }

        public static MainActivity.Task Say_(GamePerson obj, String str, int after_delay, boolean after_wait, boolean start, boolean wt) {


            // obj may be null, giving a cloud without an owner; otherwise the person's previous
            // cloud is stopped first.
            if (obj != null) {
                if (obj.cloud != null) obj.cloud.Stop(false);
            }

            final Clouds.Cloud cld = Clouds.getFreeCloud();


            cld.SetPars(obj, str.trim(), after_delay, after_wait);


            cld.wait = wt;
            if (start) cld.Start();
            if (obj != null) obj.cloud = cld;
            return cld;


        }

        /**
         * Resets scores, hides the button, and clears the table and the computer strip before a
         * new or restored match.
         */
        public static void before_new_game() {

            SaveState.last_game_score[0] = 0;
            SaveState.last_game_score[1] = 0;


            UI.dmns_btn[0].visible = false;

            UI.reset();
            GameTable.reset();

            CPU_dmns_bmp.clear();


        }


        /**
         * m = 0 does nothing. Otherwise the mood changes and the mouth or eye frames follow the
         * new mood; a change of more than 1 may also play a reaction animation.
         */
        public static void addMood(GamePerson obj, int m, boolean need_anim) {
            if (m == 0) return;
            obj.addMood(m);


            final boolean have_mouth = obj.picman.bt9[8] != null,
                    have_eyes = obj.picman.bt9[7] != null;

            if (have_mouth) {
                // Mood 0 maps to mouth frame 4, which becomes 3 in 8 of 10 cases.
                int mk = mood_mouth[obj.mood];
                if (mk == 4 && rnd.nextInt(10) > 1) mk = 3;
                SetKadr(obj, true, 8, mk);
                if (have_eyes)
                    obj.picman.setEyeKadr(true, (byte) (rnd.nextInt(4) + 1));//короткое мигание

            } else {
                // Without a mouth, the eyes carry the mood through mood_eyes.
                if (have_eyes) obj.picman.setEyeKadr(true, mood_eyes[obj.mood]);
            }


            if (have_eyes) {

                // A 1-in-100 chance sets eye frame 0 as the default.
                if (Game.rnd.nextInt(100) == 1) SetKadr(obj, true, 7, 0);

                if (obj.mood < 1) {
                    if (rnd.nextInt(3) == 1) obj.picman.setPupilKadr(true, (byte) 1);

                }
            }


            // A leading '+' in the animation name asks for frames to be reset after it ends, and
            // the rest of the text is the name to look up.
            if (need_anim && Math.abs(m) > 1) {

                final String[] str_anims;

                if (m > 0) str_anims = pos_anims;
                else str_anims = neg_anims;


                int r = rnd.nextInt(str_anims.length);

                final String str = str_anims[r];

                boolean reset_kadrs = str.charAt(0) == '+';


                final PicMan.Animation anim = PicMan.findAnimation(str.substring(1));


                // The animation plays only if testAnimation returns 0 for this person.
                if (obj.picman.testAnimation(anim) == 0) {

                    final PicMan.ActiveAnimation aa = (PicMan.ActiveAnimation) SetAnimation(obj, anim, 1, true);

                    aa.setWait(true);
                    aa.need_reset_kadrs = reset_kadrs;


                }


            }

        }

        private static final String neg_anims[] = new String[]{"-SIT_DOWN", "-DESPAIR", "-DESPAIR+HANDS", "+DONT-KNOW","+ПЛЕЧИ", "+HAND_WIN"};
        private static final String pos_anims[] = new String[]{"+JUMP", "+JUMP2", "+JUMP+HANDS", "+ПЛЕЧИ", "+HAND_WIN"};

        public static void SetKadr(GamePerson man, boolean def, int idx, int kadr) {
            man.picman.kadrs[idx] = kadr;
            if (def) man.picman.setDefKadr(idx, kadr);
            man.picman.need_rebuild = true;//кадр заменился, надо перестроиться
        }

        /**
         * Indexed by mood 0..4.
         */
        private static byte mood_mouth[] = new byte[]{4, 3, 0, 2, 2};

        private static byte mood_eyes[] = new byte[]{3, 4, 1, 2, 2};


        public static MainActivity.Task drop_domino_on_table(GamePerson gp) {
            return _go_hand(gp, 0, run_drop_domino, null);
        }

        public static MainActivity.Task take_domino_from_table(GamePerson gp) {
            return _go_hand(gp, 1, run_take_domino_from_table, run_on_stop_anim_hand);
        }

        /**
         * Plays the hand animation once with a hook at frame hook_kdr (0 to drop, 1 to take) and
         * an optional stop callback.
         */
        private static MainActivity.Task _go_hand(GamePerson gp, int hook_kdr, Runnable on_hook, Runnable on_stop) {

            // Dropping sets pupil frame 3, taking sets frame 1; either way there is a 1-in-6
            // chance of a short blink.
            if (on_stop == null) {
                gp.picman.setPupilKadr(false, (byte) 3);
                if (rnd.nextInt(6) == 1) gp.picman.setEyeKadr(true, (byte) (rnd.nextInt(4) + 1));
            } else {
                gp.picman.setPupilKadr(false, (byte) 1);
                if (rnd.nextInt(6) == 1) gp.picman.setEyeKadr(true, (byte) (rnd.nextInt(4) + 1));

            }
            final PicMan.ActiveAnimation aa = (PicMan.ActiveAnimation) SetAnimation(gp, anim_take_dmns, 1, true, true);
            aa.setHook(hook_kdr, on_hook);
            aa.onStop = on_stop;

            return aa;
        }


        /**
         * At the hook the taker holds card 2, slot 21 plays, and the tiles still moving from the
         * bazar are hidden.
         */
        private static final Runnable run_take_domino_from_table = new Runnable() {
            @Override
            public void run() {
                get_person(GameTable.where).picman.SetThing(0, Generat_Things.thing_cards[2]);
                Game.playSound(21, 0, 0.7f);
                GameTable.col_on_table_moved = 0;
                GameTable.need_redraw = true;//скрыть домики, от нчала до конца анимации, потом сдвинется просто картинка
            }
        };

        /**
         * When the take animation ends, the taker's hand display is refreshed and hand 0 is
         * emptied.
         */
        private static Runnable run_on_stop_anim_hand = new Runnable() {
            @Override
            public void run() {
                if (GameTable.where == POS_USER) {
                    UI.update_domino_form(-999, true);
                } else if (GameTable.where == POS_CPU) {
                    CPU_dmns_bmp.update();
                }

                get_person(GameTable.where).picman.clearHand(0);
            }
        };


        /**
         * At the drop hook the prepared move is placed, then the mover's hand display is
         * refreshed.
         */
        private static final Runnable run_drop_domino = new Runnable() {
            @Override
            public void run() {
                GameTable.add_domino(act, act_side, pers);
                if (pers == POS_USER) UI.update_domino_form(-999, false);
                else CPU_dmns_bmp.update();
            }
        };
    }

    //Рисую домики цпу
    public static class CPU_dmns_bmp {

        /**
         * Strip of the computer's tiles shown face up at the top right. update always refreshes
         * the computer's hand card but redraws the strip only while visible is set.
         */
        public static boolean visible = false;
        public static Bitmap bmp;
        public static int x, y;
        public static int width, height;
        public static int dx, dy;
        public static int col_cpu_cards;
        public static int crd_width;
        private static float crd_scal_x, crd_scal_y;

        private static final Canvas canvas = new Canvas();
        private static final Matrix matrix = new Matrix();


        /**
         * The strip is a fifth of the screen height, and each card keeps the tile's aspect ratio
         * at that height.
         */
        public static void Init() {
            height = MainActivity.height / 5;
            dy = (int) (0.05f * height);
            dx = dy;
            width = MainActivity.width - Bomda.banner_width - dx * 2;


            crd_width = (int) (1f * height * dmns_width_r / dmns_height_r);

            crd_scal_x = 1f * crd_width / dmns_width_r;
            crd_scal_y = 1f * height / dmns_height_r;

            x = MainActivity.width - width - dx;
            y = dy;

            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bmp);

        }

        public static void clear() {
            bmp.eraseColor(Color.TRANSPARENT);

        }

        public static void update() {
            bmp.eraseColor(Color.TRANSPARENT);
            col_cpu_cards = 0;
            int i;

            for (i = 0; i < dmns_pos.length; i++) {
                if (dmns_pos[i] == Game.POS_CPU) col_cpu_cards++;
            }

            // The hand card is refreshed even while the strip is hidden.
            Generat_Things.generate_domino_thing(POS_CPU, col_cpu_cards);


            if (!visible) return;

            // Spacing works like the bazar row: positive spare width becomes gaps over n + 1
            // spaces, negative becomes overlap over n − 1, with the gap capped at dx. Example: 600
            // px and 8 cards of 50 give 200 / 9 = 22, capped to dx.
            int _dx = width - col_cpu_cards * crd_width;

            int kk = _dx > 0 ? 1 : -1;

            _dx /= col_cpu_cards + kk;

            if (_dx > dx) _dx = dx;

            col_cpu_cards = 0;

            for (i = 0; i < dmns_pos.length; i++) {
                if (dmns_pos[i] == Game.POS_CPU) {
                    matrix.setScale(crd_scal_x, crd_scal_y);
                    // Cards are laid from the right edge toward the left, and an x that would go
                    // below 0 is held at 0.
                    int tmp = width - crd_width - col_cpu_cards * (crd_width + _dx);
                    if (tmp < 0) tmp = 0;
                    matrix.postTranslate(tmp, 0);
                    canvas.drawBitmap(dmns_bmp[i], matrix, null);
                    col_cpu_cards++;
                }
            }

        }
    }

}
