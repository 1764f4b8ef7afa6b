/*
 * Runs the game's scene flow as a step machine. scs holds one Script per mode constant; each run()
 * call does one step chosen by the shared counter ip, then either advances ip and returns 0, or
 * sets script_mode to the next mode and returns -1. The chain goes main menu, level select,
 * START_GAME_0 to START_GAME_3, the game loop, an optional fish reveal, then END_GAME, which
 * either deals again in START_GAME_2 or moves on to STOP_GAME. getRandomScript picks a script
 * whose vid and cpu match, weighted by its per-level rnd value and gated by its optional check.
 * All state is static: gameApi, ss, gt, the tmp_ arrays and col_hod_bazor carry values between
 * steps and between scripts.
 */
package com.bellevio.bellevio;

import java.util.Random;

public class ScriptManager {
    /**
     * Mode ids matched against Script.vid; script_mode holds the current one.
     */
    public static final int SCM_INIT = 0;
    public static final int SCM_LEVEL_SELECT = 1;
    public static final int SCM_START_GAME_0 = 2;
    public static final int SCM_START_GAME_1 = 3;
    public static final int SCM_START_GAME_2 = 4;
    public static final int SCM_START_GAME_3 = 5;
    public static final int SCM_GAME_LOOP = 6;
    public static final int SCM_END_GAME = 7;
    public static final int SCM_STOP_GAME = 8;
    public static final int SCM_MAIN_MENU = 9;
    public static final int SCM_STOP_LEVEL_SELECT = 10;
    public static final int SCM_FISH = 11;

    /**
     * Starts at SCM_INIT, for which scs has no script. Scripts overwrite it with the next mode
     * just before returning -1.
     */
    public static int script_mode = SCM_INIT;
    private static Game.GameAPI gameApi;
    private static Game.SaveState ss;
    private static Game.GameTable gt;
    private static Random rnd = new Random();
    /**
     * Counts the current mover's draws from the bazar in a row (act -3). Any other action in the
     * game loop's step 20 resets it to 0. It also bounds the chance of the cpu's remark, so it
     * grows with the streak.
     */
    private static int col_hod_bazor;
    /**
     * Scratch values shared across steps. tmp_str[0] carries the "no double" line from step 30 to
     * step 50 of START_GAME_2. In END_GAME, tmp_int[0] holds who walks off and tmp_float[0..1]
     * hold the off-screen x and the return x, kept from step 10 through step 30.
     */
    private static final float[] tmp_float = new float[10];
    private static final int[] tmp_int = new int[10];
    private static final String[] tmp_str = new String[10];
    /**
     * Dialogue arrays are loaded once, during class initialization. Later code indexes them
     * directly, so str_dialog_i_have needs at least three entries and str_dmns_names needs one per
     * domino value.
     */
    private static final String[] str_dialog_i_have = gameApi.getMassResStr(R.string.i_have);
    private static final String[] str_dmns_names = Game.GameAPI.getMassResStr(R.string.dmns_names);
    private static final String[] str_game_mode = Game.GameAPI.getMassResStr(R.string.game_mode);
    private static final String[] str_negative_emotion = gameApi.getMassResStr(R.string.negative_emotion);
    private static final String[] str_positive_emotion = gameApi.getMassResStr(R.string.positive_emotion);

    /**
     * One scene handler. vid is the mode it serves, rnd holds weights for levels 1 to 3 used by
     * getRandomScript, cpu limits it to one opponent, check is an optional gate and run performs
     * one step.
     */
    static class Script {
        int vid;
        int[] rnd = new int[3];    // вероятность в зависимости от типа сцены
        int cpu; // -1 for all cpu's
        intRunnable run;
        boolRunnable check;

        /**
         * The argument order puts check before run. Every entry in scs passes null for check, so
         * getRandomScript accepts them without a gate.
         */
        public Script(int m_vid, int m_cpu, int m_rndl, int m_rndm, int m_rndh, boolRunnable m_check, intRunnable m_run) {
            vid = m_vid;
            cpu = m_cpu;
            rnd[0] = m_rndl;
            rnd[1] = m_rndm;
            rnd[2] = m_rndh;
            run = m_run;
            check = m_check;
        }
    }

    /**
     * Every entry has cpu -1 and weight 99 at every level, and each mode here has exactly one
     * script, so a draw for a mode always returns that mode's script.
     */
    public static final Script[] scs = {
            new Script(SCM_MAIN_MENU, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {

                    int Res = 0;
                    // Step 0 builds the menu title and starts and shows the menu form in waiting
                    // mode. The next call, with ip at 10, sets up sound and leaves for level
                    // select.
                    if (ip == 0) {
                        String tmpStr = str_game_mode[0];
                        // Save slot 9 picks the title suffix. The same slot decides in
                        // START_GAME_3 whether the opponent's dominoes are drawn face up.
                        if (Game.SaveState.get_save_mass(9) == 0)
                            tmpStr += str_game_mode[1];
                        else
                            tmpStr += str_game_mode[2];
                        UI.main_menu_label.setText(new String[]{tmpStr});
                        UI.menu_form.setWait(true);
                        // The form task is started only when it is not already running, so a
                        // repeat visit reuses the running task.
                        if (!UI.menu_form.runing) UI.menu_form.Start();
                        UI.showBmp(UI.menu_form, true);
                        ip += 10;
                    } else {
                        Game.InitSound(false);
                        script_mode = SCM_LEVEL_SELECT;
                        Res = -1;
                    }

                    return Res;
                }
            }),
            new Script(SCM_LEVEL_SELECT, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    int Res = 0;
                    // Step 0 reloads the characters and places them, step 10 shows the level form,
                    // and the following call moves on to START_GAME_0.
                    if (ip == 0) {
                        ss.relod_persons();
                        Game.miscActionTask.setWait(false);
                        if (!Game.miscActionTask.runing) Game.miscActionTask.Start();
                        // The screen width is split into thirds and the cpu is centred in the
                        // third chosen by save slot 0. For example, width 900 gives cpu_left_dlt
                        // 300. With a sprite width of 100 and picman_scal 1, cpu_pos_x is
                        // (300-100)/2 = 100, and slot 0 = 2 places it at 100 + 600 = 700.
                        float cpu_left_dlt = (MainActivity.width / 3);
                        float cpu_pos_x = (cpu_left_dlt - gameApi.cpu.width * Game.picman_scal) / 2;
                        float cpu_h = 180.0f * Game.picman_scal;
                        // The y value is the screen height minus the level form's height, plus 0.3
                        // of a scaled 180-unit figure height.
                        float pos_y = MainActivity.height - UI.level_form.height + 0.3f * cpu_h;
                        Game.Generat_Things.generate_domino_thing(Game.POS_CPU, 0);
                        gameApi.cpu.picman.ResetKadrsToDefs(true);
                        gameApi.cpu.clearHand(0);
                        gameApi.cpu.set_position(cpu_pos_x + ss.get_save_mass(0) * cpu_left_dlt, pos_y);
                        // Moves the player one pixel past the right edge so that only the cpu is
                        // seen on this screen.
                        gameApi.man.set_position(MainActivity.width + 1, 0);
                        ip += 10;
                    } else if (ip == 10) {
                        UI.prepare_level_form();
                        UI.level_form.setWait(true);
                        if (!UI.level_form.runing) UI.level_form.Start();
                        UI.showBmp(UI.level_form, true);
                        ip += 10;
                    } else {
                        script_mode = SCM_START_GAME_0;
                        Res = -1;
                    }
                    return Res;
                }
            }),
            new Script(SCM_START_GAME_0, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    // Does its work only at ip 0 and always leaves in the same call. When save
                    // slot 2 is 1, get_state restores the saved round and control goes straight to
                    // START_GAME_3, skipping the walk-in and the deal. Otherwise first_hod is
                    // taken from save slot 8 and control goes to START_GAME_1.
                    if (ip == 0) {
                        gameApi.cpu.clearHand(0);
                        gameApi.man.clearHand(0);
                        gameApi.man.picman.ResetKadrsToDefs(true);
                        gameApi.cpu.picman.ResetKadrsToDefs(true);

                        if (Game.SaveState.get_save_mass(2) == 1) {
                            ss.get_state();
                            script_mode = SCM_START_GAME_3;
                            return -1;
                        }

                        ss.first_hod = ss.get_save_mass(8);
                    }

                    script_mode = SCM_START_GAME_1;
                    return -1;
                }
            }),
            new Script(SCM_START_GAME_1, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    int Res = 0;

                    if (ip == 0) {
                        // Clears the table and regenerates both hands' dominoes before anyone
                        // walks in.
                        gt.reset();
                        Game.Generat_Things.generate_domino_thing(Game.POS_USER, 0);
                        Game.Generat_Things.generate_domino_thing(Game.POS_CPU, 0);

                        // Starts the player one scaled body width left of the screen and the cpu
                        // at 110 percent of the width, both off screen. Step 0 walks the player to
                        // its spot and step 10 walks the cpu.
                        gameApi.man.set_position(-Game.picman_scal * gameApi.man.width, gameApi.pos_scene_y);
                        gameApi.cpu.set_position(1.1f * MainActivity.width, gameApi.pos_scene_y);
                        gameApi.walk_to(gameApi.man, gameApi.pos_scene_x1, gameApi.pos_scene_y, true);
                        ip += 10;
                    } else if (ip == 10) {
                        gameApi.walk_to(gameApi.cpu, gameApi.pos_scene_x2, gameApi.pos_scene_y, true);
                        ip += 10;
                    } else {
                        script_mode = SCM_START_GAME_2;
                        Res = -1;
                    }

                    return Res;
                }

            }),
            new Script(SCM_START_GAME_2, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {

                    int Res = 0;

                    if (ip == 0) {
                        // The steps run in a fixed order: a new game with a 300 ms pause, 7 tiles
                        // to the player, 7 to the cpu, choosing the first mover, the cpu's opening
                        // remark, then an optional "no double" line.
                        gt.new_game();
                        Game.GameAPI.sleep(300);

                        ip += 10;
                    } else if (ip == 10) {
                        gt.take_from_bazar(7, Game.POS_USER);
                        ip += 10;
                    } else if (ip == 20) {
                        gt.take_from_bazar(7, Game.POS_CPU);
                        ip += 10;
                    } else if (ip == 30) {
                        // -999 sits just above the -1000-and-below range that GAME_LOOP treats as
                        // a forced opening tile. It also matches none of the pass codes, so the
                        // first turn goes through the normal choice step.
                        gameApi.act = -999;
                        tmp_str[0] = null;
                        gameApi.pers = ss.first_hod;

                        int fnd_dbl = -1;
                        // 0: the first move goes to whoever holds the bigger double
                        if (gameApi.pers == 0) {
                            // The index returned for argument 0 is looked up in dmns_pos to find
                            // the holder, and in dmns_values to name the pip value. If nobody has
                            // a double, the cpu moves first.
                            fnd_dbl = gameApi.find_bigger_double(0);
                            if (fnd_dbl > -1) {
                                gameApi.pers = Game.dmns_pos[fnd_dbl];
                                String tmpStr = str_dmns_names[Game.dmns_values[fnd_dbl][0]];
                                gameApi.SayW(get_game_person(gameApi.pers), gameApi.getResStr(R.string.i_have_double) + tmpStr);
                            } else {
                                gameApi.pers = Game.POS_CPU;
                                gameApi.SayW(gameApi.cpu, gameApi.getResStr(R.string.nobody_have_no_double));
                            }
                        }

                        // Searches the mover's own hand. A double found there is stored as act =
                        // -1000 - index so that GAME_LOOP plays it automatically. For example,
                        // index 12 gives -1012, which is decoded back to 12. Without one, the line
                        // saved in tmp_str[0] is spoken at step 50.
                        fnd_dbl = gameApi.find_bigger_double(gameApi.pers);
                        if (fnd_dbl == -1) {
                            tmp_str[0] = gameApi.getResStr(R.string.have_no_double);
                        }
                        if (fnd_dbl > -1) {
                            gameApi.act = -1000 - fnd_dbl;
                        }

                        ip += 10;
                    } else if (ip == 40) {

                        String[] meli_vyznachna = gameApi.getMassResStr(R.string.start_say);
                        String wrd = null;
                        if (gameApi.pers == Game.POS_USER) {
                            // For a player start, one chance in three picks the first phrase and
                            // otherwise the second. A cpu start always uses the third. The cpu is
                            // the speaker in every case.
                            if (rnd.nextInt(3) == 1) wrd = meli_vyznachna[0];
                            else wrd = meli_vyznachna[1];
                        } else wrd = meli_vyznachna[2];
                        gameApi.SayW(gameApi.cpu, wrd);

                        ip += 10;
                    } else if (ip == 50) {

                        if (tmp_str[0] != null) {
                            gameApi.SayW(get_game_person(gameApi.pers), tmp_str[0]);
                        }

                        ip += 10;
                    } else {
                        script_mode = SCM_START_GAME_3;
                        Res = -1;
                    }

                    return Res;
                }

            }),
            new Script(SCM_START_GAME_3, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    int Res = 0;

                    if (ip == 0) {
                        // Step 0 sets up the table screen and hands control to the dominoes form.
                        // The next call disables that form and enters the game loop.
                        MainActivity.bmd.loadFullScreen();
                        MainActivity.bmd.showBanner();
                        Game.CPU_dmns_bmp.visible = ss.get_save_mass(9) == 1;

                        //Поместить перса
                        gameApi.man.set_position(gameApi.pos_scene_x1, gameApi.pos_scene_y);
                        // Placing the characters directly also covers the saved-state path from
                        // START_GAME_0, which skips the walk-in of START_GAME_1.
                        gameApi.cpu.set_position(gameApi.pos_scene_x2, gameApi.pos_scene_y);

                        Game.miscActionTask.setWait(false);
                        if (!Game.miscActionTask.runing) Game.miscActionTask.Start();
                        UI.dmns_form.setWait(false);
                        if (!UI.dmns_form.runing) UI.dmns_form.Start();
                        UI.showBmp(UI.dmns_form, false);
                        ip += 10;
                    } else {
                        // The form is switched off here. GAME_LOOP step 10 enables it again only
                        // on the player's turn.
                        UI.dmns_form.enabled = false;
                        script_mode = SCM_GAME_LOOP;
                        Res = -1;
                    }
                    return Res;
                }

            }),
            new Script(SCM_GAME_LOOP, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    int Res = 0;

                    // Each turn moves ip through 0, 2, 5, 10, 20 and 30, then back to 0; step 10
                    // is skipped for a forced opening tile. In act, a value of zero or more is a
                    // tile index, -3 is a draw from the bazar, -4 is a pass, -5 is a pass straight
                    // after the other side's pass, and -1000 minus an index is a forced opening
                    // tile. Any ip value not listed sends control to the main menu.
                    if (ip == 0) {
                        if (UI.dmns_form.getTaskDelay() > -1) UI.dmns_form.setWait(true);
                        ip += 2;
                    } else if (ip == 2) {

                        // After a double pass (act -5), calc_on_fish decides the result. Otherwise
                        // flag_pred_result stays 1, meaning play goes on, unless a hand is empty.
                        if (gameApi.act == -5) {
                            ss.flag_pred_result = gameApi.calc_on_fish(Game.dmns_pos);
                        } else {
                            ss.flag_pred_result = 1;
                            // An empty hand wins. The player's count comes from UI.col_user_dmns
                            // and the cpu's from CPU_dmns_bmp. If both were empty, the cpu check
                            // comes second and decides.
                            if (UI.col_user_dmns < 1) ss.flag_pred_result = Game.POS_USER;
                            if (Game.CPU_dmns_bmp.col_cpu_cards < 1) ss.flag_pred_result = Game.POS_CPU;
                        }

                        if (ss.flag_pred_result != 1) {

                            // A player win moves the saved level position by +1 and a cpu win by
                            // -1. Any other finishing result leaves it unchanged and sets
                            // first_hod to 0, so the next deal looks for doubles again.
                            int add_pos = 0;
                            if (ss.flag_pred_result == Game.POS_USER) add_pos = 1;
                            if (ss.flag_pred_result == Game.POS_CPU) add_pos = -1;

                            if (add_pos != 0) {
                                Game.SaveState.add_level_pos(add_pos);
                            } else {
                                ss.first_hod = 0;
                            }

                            // The result is stored before control passes to FISH or END_GAME.
                            Game.SaveState.put_state();
                            ss.save_state();

                            if (gameApi.act == -5)
                                script_mode = SCM_FISH;
                            else
                                script_mode = SCM_END_GAME;
                            Res = -1;
                        } else {
                            ip += 3;
                        }
                    } else if (ip == 5) {

                        // dop_act records a forced non-move. It is -3 when the mover cannot play
                        // but the bazar has tiles, and -4 when the bazar is empty too. It becomes
                        // -5 when, on top of that, the previous act was already -4, which means
                        // both sides are blocked.
                        boolean pass_man = !gt.have_hod(gameApi.pers);
                        gameApi.dop_act = (pass_man) ? -3 : 0;
                        if (gameApi.dop_act == -3)
                            if (gt.get_col_in_bazar() < 1) gameApi.dop_act = -4;
                        if (gameApi.dop_act == -4)
                            if (gameApi.act == -4) gameApi.dop_act = -5;

                        // On the player's turn a forced non-move is shown through
                        // update_domino_form.
                        if (gameApi.pers == Game.POS_USER)
                            if (gameApi.dop_act < 0) {
                                UI.update_domino_form(gameApi.dop_act, true);
                                if (UI.dmns_form.getTaskDelay() > -1) UI.dmns_form.setWait(true);
                            }

                        // Decodes the forced opening double from START_GAME_2 back into a tile
                        // index. It hides the player button with that tag, searching from index 1,
                        // and jumps straight to step 20, skipping the choice step.
                        if (gameApi.act < -999) {
                            gameApi.act = -gameApi.act - 1000;
                            if (gameApi.pers == Game.POS_USER)
                                for (int i = 1; i < UI.dmns_btn.length; i++) {
                                    if (UI.dmns_btn[i] != null && UI.dmns_btn[i].visible) {
                                        if (UI.dmns_btn[i].tag == gameApi.act)
                                            UI.dmns_btn[i].visible = false;
                                    }
                                }
                            ip = 20;
                        } else {
                            ip += 5;
                        }
                    } else if (ip == 10) {
                        // State is saved before each choice. The player's turn enables the
                        // dominoes form and waits for input; the cpu either takes the forced
                        // dop_act or chooses through find_cpu_best_hod.
                        Game.SaveState.put_state();

                        if (gameApi.pers == Game.POS_USER) {
                            UI.dmns_form.setWait(true);
                            UI.dmns_form.enabled = true;
                        } else {
                            if (gameApi.dop_act != 0) {
                                gameApi.act = gameApi.dop_act;
                            } else {
                                // Save slot 0, the same slot that places the cpu in level select,
                                // sets the flag passed to find_cpu_best_hod. A value of 2 always
                                // passes true, 1 passes a coin flip, and any other value passes
                                // false.
                                boolean rnd_max = false;
                                int sl = ss.get_save_mass(0);
                                if (sl == 2) rnd_max = true;
                                if (sl == 1) rnd_max = rnd.nextBoolean();

                                gameApi.find_cpu_best_hod(rnd_max);
                            }
                        }
                        ip += 10;
                    } else if (ip == 20) {

                        // Any act other than a draw ends the drawing streak.
                        if (gameApi.act != -3)
                            col_hod_bazor = 0;

                        // A non-negative act is a tile index and is placed for the current mover.
                        // Negative values are the draw and pass codes handled below.
                        if (gameApi.act > -1) {
                            gameApi.drop_domino_on_table(get_atack_game_person());
                        } else {
                            Game.GamePerson atakPr = get_game_person(gameApi.pers);
                            Game.GamePerson deffPr = get_game_person(gameApi.pers == Game.POS_USER ? Game.POS_CPU : Game.POS_USER);

                            if (gameApi.act == -3) {

                                col_hod_bazor++;

                                if (rnd.nextInt(2) == 1) gameApi.addMood(atakPr, -1, false); //Грустить
                                if (rnd.nextInt(2) == 1) gameApi.addMood(deffPr, +1, false); //Радоваться

                                // The remark chance grows with the streak. For the cpu,
                                // nextInt(col_hod_bazor) can exceed 1 only from the third draw in
                                // a row; with 3 draws, one value out of 0, 1 and 2 qualifies. For
                                // the player it takes a fourth draw. The cpu speaks both lines,
                                // and the bound is at least 1 after the increment.
                                if (gameApi.pers == Game.POS_CPU && rnd.nextInt(col_hod_bazor) > 1) {
                                    gameApi.SayW(gameApi.cpu, RndStr(str_negative_emotion));
                                } else if (gameApi.pers == Game.POS_USER && rnd.nextInt(col_hod_bazor) > 2) {
                                    gameApi.SayW(gameApi.cpu, RndStr(str_positive_emotion));
                                }

                                // Draws one tile. Because act stays -3, step 30 keeps the same
                                // mover, so drawing repeats until a move exists or the bazar is
                                // empty.
                                gt.take_from_bazar(1, gameApi.pers);
                            }

                            if (gameApi.act == -4) {
                                if (rnd.nextInt(2) == 1) gameApi.addMood(atakPr, -1, false); //Грустить
                                if (rnd.nextInt(2) == 1) gameApi.addMood(deffPr, +1, false); //Радоваться

                                String[] meli_vyznachna = gameApi.getMassResStr(R.string.skip_move);
                                // The player always gets the first phrase; the cpu picks one at
                                // random from the set.
                                String wrd = (gameApi.pers == Game.POS_USER) ? meli_vyznachna[0] : RndStr(meli_vyznachna);
                                gameApi.SayW(atakPr, wrd);
                            }

                            if (gameApi.act == -5) {
                                String[] meli_vyznachna = gameApi.getMassResStr(R.string.skip_move_too);
                                String wrd = (gameApi.pers == Game.POS_USER) ? meli_vyznachna[0] : RndStr(meli_vyznachna);
                                gameApi.SayW(atakPr, wrd);
                            }
                        }
                        ip += 10;
                    } else if (ip == 30) {

                        // After a cpu tile play, with more than one tile on the table and cards
                        // still in its hand, equal end values make the cpu ask a question naming
                        // that value.
                        if (gameApi.pers == Game.POS_CPU && gameApi.act > -1)
                            if (gt.get_col_on_table() > 1 && Game.CPU_dmns_bmp.col_cpu_cards > 0)
                                if (Game.GameTable.sides_values[0] == Game.GameTable.sides_values[1]) {
                                    String wrd = RndStr(gameApi.getMassResStr(R.string.sides_eq)) + str_dmns_names[Game.GameTable.sides_values[0]] + "?";
                                    gameApi.SayW(gameApi.cpu, wrd);
                                }

                        // A draw keeps the turn and every other outcome hands it to the other
                        // side. Both branches restart the cycle at ip 0.
                        if (gameApi.act == -3) {
                            ip = 0;
                        } else {
                            gameApi.pers = gameApi.pers == Game.POS_USER ? Game.POS_CPU : Game.POS_USER;
                            ip = 0;
                        }
                    } else {
                        script_mode = SCM_MAIN_MENU;
                        Res = -1;
                    }
                    return Res;
                }
            }),
            new Script(SCM_FISH, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {

                    int Res = 0;
                    // The steps run in a fixed order: the cpu announces the reveal, the player
                    // states its score, the cpu's tiles are shown if hidden, then the cpu states
                    // its score.
                    if (ip == 0) {
                        gameApi.SayW(gameApi.cpu, gameApi.getResStr(R.string.open_domenos));
                        ip += 10;
                    } else if (ip == 10) {
                        gameApi.SayW(gameApi.man, str_dialog_i_have[0] + ss.last_game_score[1] + "#p#p#p#p");
                        ip += 10;
                    } else if (ip == 20) {
                        if (!Game.CPU_dmns_bmp.visible) {
                            Game.playSound(21, 0, 1.0f);
                            Game.CPU_dmns_bmp.visible = true;
                            Game.CPU_dmns_bmp.update();
                            // The pause grows by 300 ms per cpu tile, capped at six tiles, plus
                            // 500 ms. For example, 9 tiles give 6*300+500 = 2300 ms.
                            int delay = (Game.CPU_dmns_bmp.col_cpu_cards > 6) ? 6 : Game.CPU_dmns_bmp.col_cpu_cards;
                            gameApi.sleep(delay * 300 + 500);
                        }
                        ip += 10;
                    } else if (ip == 30) {
                        String wrd = null;
                        // The cpu adds a negative remark half the time when the player won, and a
                        // positive one half the time when it won itself.
                        if (ss.flag_pred_result == Game.POS_USER && rnd.nextInt(2) == 1)
                            wrd = RndStr(str_negative_emotion);
                        if (ss.flag_pred_result == Game.POS_CPU && rnd.nextInt(2) == 1)
                            wrd = RndStr(str_positive_emotion);

                        String scr1 = String.valueOf(ss.last_game_score[0]);
                        // Unequal scores use prefix entry 1, and a gap under 3 also appends
                        // fish_dop[0]; equal scores use entry 2 with fish_dop[1]. For example,
                        // scores 12 and 10 give a gap of 2, so the cpu says entry 1 + "12" +
                        // fish_dop[0].
                        int delta = Math.abs(ss.last_game_score[0] - ss.last_game_score[1]);
                        String[] fish_dop = gameApi.getMassResStr(R.string.fish_dop);
                        if (delta != 0) {
                            scr1 = str_dialog_i_have[1] + scr1;
                            if (delta < 3) scr1 += fish_dop[0];
                        } else {
                            scr1 = str_dialog_i_have[2] + scr1 + fish_dop[1];
                        }
                        if (wrd != null) wrd = wrd + "#n" + scr1;
                        else wrd = scr1;
                        gameApi.SayW(gameApi.cpu, wrd + "#p#p#p#p");

                        ip += 10;
                    } else {
                        script_mode = SCM_END_GAME;
                        Res = -1;
                    }
                    return Res;
                }

            }),
            new Script(SCM_END_GAME, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    int Res = 0;

                    if (ip == 0) {
                        // Steps 0, 2 and 4 run in order: wait, hide the dominoes form, then the
                        // mood and sound reaction. Step 4 jumps to 10.
                        MainActivity.setWaitFor(4, true);
                        ip += 2;
                    } else if (ip == 2) {
                        UI.dmns_form.hide(false);
                        ip += 2;
                    } else if (ip == 4) {

                        int pr_flag = ss.flag_pred_result;
                        // The winner gains 2 mood, with the extra flag set when its own hand is
                        // empty, and the opponent loses 2.
                        int col_dmns = (pr_flag == Game.POS_USER) ? UI.col_user_dmns : Game.CPU_dmns_bmp.col_cpu_cards;
                        gameApi.addMood(gameApi.get_person(ss.flag_pred_result), 2, col_dmns < 1);
                        gameApi.addMood(gameApi.get_opp_person(ss.flag_pred_result), -2, false);

                        // Picks one of two end sounds with equal chance.
                        int end_sound = (rnd.nextInt(2) == 0) ? 16 : 22;
                        Game.playSound(end_sound, 0, 1.0f);

                        ip = 10;
                    } else if (ip == 10) {

                        // A new level skips the walk-off scenes and goes to the farewell at 800
                        // and then to STOP_GAME. Otherwise steps 12, 20, 30 and 40 run, and ip 50
                        // lands in the final branch, which deals again in START_GAME_2.
                        if (ss.flag_new_level) {
                            ip = 800;
                        } else {
                            // Chooses who walks off and comes back: a positive saved level
                            // position picks the cpu, a negative one the player, and zero the
                            // round's winner.
                            tmp_int[0] = 0;
                            int level_pos = ss.get_save_mass(1);
                            if (level_pos > 0) tmp_int[0] = Game.POS_CPU;
                            if (level_pos < 0) tmp_int[0] = Game.POS_USER;
                            if (level_pos == 0) tmp_int[0] = ss.flag_pred_result;

                            if (tmp_int[0] == Game.POS_CPU) {
                                tmp_float[0] = (MainActivity.width * 1.1f);
                                tmp_float[1] = gameApi.pos_scene_x2;
                            }
                            if (tmp_int[0] == Game.POS_USER) {
                                tmp_float[0] = -1.5f * Game.picman_scal * gameApi.get_person(tmp_int[0]).width;
                                tmp_float[1] = gameApi.pos_scene_x1;
                            }

                            String[] fin_say = gameApi.getMassResStr(R.string.end_game_0);
                            String wrd = (ss.flag_pred_result == Game.POS_USER) ? fin_say[0] : fin_say[1];
                            String tmp = null;
                            if (tmp_int[0] == Game.POS_USER) tmp = (ss.flag_pred_result == Game.POS_USER) ? fin_say[2] : fin_say[3];
                            else {
                                // With flag_change_cloth, the description comes from
                                // cpu_garb_descr, with the row taken from save slot 0 and the
                                // column from save slot 1, one column lower when the player won.
                                String dress = (ss.flag_change_cloth) ? gameApi.cpu_garb_descr[ss.get_save_mass(0)][ss.get_save_mass(1) + ((ss.flag_pred_result == Game.POS_USER) ? -1 : 0)] : fin_say[4];
                                tmp = (ss.flag_pred_result == Game.POS_USER) ? fin_say[5] + dress : fin_say[6] + dress;
                            }
                            wrd += "#c" + tmp;

                            gameApi.SayW(gameApi.cpu, wrd);

                            ip += 2;
                        }
                    } else if (ip == 12) {
                        // Walks the chosen figure to its off-screen x, then jumps straight to step
                        // 20.
                        gameApi.walk_to(gameApi.get_person(tmp_int[0]), tmp_float[0], gameApi.pos_scene_y, false);
                        ip = 20;
                    } else if (ip == 20) {

                        // While the figure is off screen, the table and both hands are regenerated
                        // and the persons are reloaded.
                        gt.reset();
                        Game.Generat_Things.generate_domino_thing(Game.POS_USER, 0);
                        Game.Generat_Things.generate_domino_thing(Game.POS_CPU, 0);
                        Game.CPU_dmns_bmp.visible = false;
                        ss.relod_persons();
                        gameApi.sleep(500);
                        MainActivity.bmd.showFullScreen();
                        ip += 10;

                    } else if (ip == 30) {
                        Game.GamePerson tmp_pers = gameApi.get_person(tmp_int[0]);
                        tmp_pers.set_position(tmp_float[0], gameApi.pos_scene_y);
                        // A returning cpu gains 1 to 4 mood, one time in three.
                        if (tmp_int[0] == Game.POS_CPU && rnd.nextInt(3) == 1)
                            gameApi.addMood(tmp_pers, rnd.nextInt(4) + 1, false);
                        gameApi.walk_to(tmp_pers, tmp_float[1], gameApi.pos_scene_y, false);
                        ip += 10;

                    } else if (ip == 40) {

                        if (!ss.flag_change_cloth) {
                            gameApi.SayW(gameApi.get_person(tmp_int[0]), gameApi.getResStr(R.string.no_undress));
                        }
                        ip += 10;

                    } else if (ip == 800) {

                        String[] meli_vyznachna = gameApi.getMassResStr(R.string.no_undress_dop);
                        String wrd = null;

                        if (ss.flag_pred_result == Game.POS_USER) {

                            wrd = meli_vyznachna[0];

                            // For a player win, the farewell depends on flag_change_mode and then
                            // on save slot 9; a cpu win always uses entry 4.
                            if (ss.flag_change_mode)
                                if (ss.get_save_mass(9) == 1)
                                    wrd += meli_vyznachna[1];
                                else
                                    wrd += meli_vyznachna[2];
                            else
                                wrd += meli_vyznachna[3];
                        } else {
                            wrd = meli_vyznachna[4];
                        }
                        gameApi.SayW(gameApi.cpu, wrd);
                        ip += 10;
                    } else if (ip == 810) {
                        //Stop
                        script_mode = SCM_STOP_GAME;
                        Res = -1;
                    } else {
                        //Go Round Again
                        script_mode = SCM_START_GAME_2;
                        Res = -1;
                    }

                    return Res;
                }

            }),

            new Script(SCM_STOP_GAME, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    // Runs in a single call. It returns -1 without setting script_mode and passes
                    // SCM_LEVEL_SELECT through MainActivity.reset_all_tasks instead.
                    Game.CPU_dmns_bmp.visible = false;
                    MainActivity.bmd.hideBanner();
                    MainActivity.bmd.showFullScreen();
                    UI.reset();
                    MainActivity.reset_all_tasks = SCM_LEVEL_SELECT;
                    return -1;
                }

            }),
            new Script(SCM_STOP_LEVEL_SELECT, -1, 99, 99, 99, null, new intRunnable() {
                @Override
                public int run() {
                    // Like STOP_GAME, this passes its next mode, SCM_MAIN_MENU, through
                    // MainActivity.reset_all_tasks.
                    UI.reset();
                    MainActivity.reset_all_tasks = SCM_MAIN_MENU;
                    return -1;
                }

            }),
    };

    private static final int col_scs = scs.length;
    /**
     * Sized to scs.length because at most every script can match one draw; col_rr counts the
     * filled entries.
     */
    public static final int[] rr_rnd = new int[scs.length];
    public static final int[] rr_ndx = new int[scs.length];
    static public Script tek_script;
    /**
     * Step counter shared by all scripts. Every script's first step runs only when it reads 0.
     */
    public static int ip;
    public static int col_rr;

    /**
     * Applies the same mapping as get_game_person to the current mover.
     */
    public static Game.GamePerson get_atack_game_person() {
        return (gameApi.pers == Game.POS_USER) ? gameApi.man : gameApi.cpu;
    }

    /**
     * POS_USER gives the player figure; any other value gives the cpu.
     */
    public static Game.GamePerson get_game_person(int m_pers) {
        return (m_pers == Game.POS_USER) ? gameApi.man : gameApi.cpu;
    }

    /**
     * Gathers the matching scripts with a positive weight, draws an index with PicMan.rnd2 over
     * the first col_rr weights, and repeats until the chosen script's check passes or it has none.
     */
    static public Script getRandomScript(int m_vid, int m_cpu, int m_level) {

        int i, Res, nom;
        boolean flag_ok;
        col_rr = 0;


        for (i = 0; i < col_scs; i++) {
            Res = 1;
            // Levels 1 to 3 use that level's weight; any other level gives every script weight 1.
            // A weight of 0 leaves a script out.
            if (m_level > 0 && m_level < 4) Res = scs[i].rnd[m_level - 1];
            if (scs[i].vid == m_vid && Res > 0 && (scs[i].cpu == -1 || scs[i].cpu == m_cpu)) {
                rr_ndx[col_rr] = i;
                rr_rnd[col_rr] = Res;
                col_rr++;
            }
        }

        do {
            nom = rr_ndx[PicMan.rnd2(rr_rnd, col_rr)];

            flag_ok = true;
            if (scs[nom].check != null) flag_ok = scs[nom].check.run();

            // On a failed check the lists are shifted down one place from index nom and col_rr
            // shrinks before the next draw.
            if (!flag_ok) {
                for (i = nom; i < (col_rr - 1); i++) {
                    rr_ndx[i] = rr_ndx[i + 1];
                    rr_rnd[i] = rr_rnd[i + 1];
                }
                col_rr--;
            }
        } while (!flag_ok);

        return scs[nom];
    }

    /**
     * run() returns 0 while the script has steps left, and -1 once it has set the next mode or,
     * for the STOP scripts, MainActivity.reset_all_tasks.
     */
    public interface intRunnable {
        int run();
    }

    /**
     * Gate used by getRandomScript; false rejects the script for the current draw.
     */
    public interface boolRunnable {
        boolean run();
    }

    /**
     * Returns a uniformly chosen element. An empty array makes nextInt throw
     * IllegalArgumentException.
     */
    public static String RndStr(String [] m_strs){
      return  m_strs[rnd.nextInt(m_strs.length)];
    }
}
