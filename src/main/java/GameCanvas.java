/*
 * Runs a lane-crossing collection game on a Nokia full-screen canvas. A 100 ms loop in run() calls
 * update() to advance timers, the board and the player, then repaints and waits for paint() to
 * finish the frame. Shared integer fields drive everything: state picks the screen (title, menu,
 * game, help, info, scores, name entry), and during a game phase picks intro, play, pause, success
 * or fail. The board lives in cellType and cellTimer, with cows and sheep moving along five odd
 * rows in cowX and sheepX; updatePlayer tests hits against sprite positions left by the last
 * drawBoard, so drawing feeds back into game logic. keyPressed moves between states and phases and
 * calls loadStage to swap image sets, while loadSave and saveProgress keep settings and the score
 * table in one shared field order.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves both as the screen and as the Runnable of the game loop; key events arrive through
 * keyPressed and keyReleased while update() runs from run(), and both read and write the same
 * fields.
 */
class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Target frame length in milliseconds. run() sleeps off the rest of each frame, so every
     * counter stepped once per update (timeLeft, moveTimer, cell timers) counts tenths of a
     * second.
     */
    private final int frameCap;
    /**
     * Arrow key codes compared in keyPressed and keyReleased; being final int fields with constant
     * values, they can serve as switch case labels there.
     */
    final int keyDown = -2;
    final int keyLeft = -3;
    final int keyRight = -4;
    final int keyUp = -1;
    long elapsedMs;
    long lastFrameStart;
    byte[] sfxMissData;
    byte[] sfxCollectData;
    byte[] sfxPourData;
    byte[] sfxBonusData;
    /**
     * Nonzero while loadStage swaps images. paint then shows only the loading screen and run()
     * skips update(), so game code does not run against a half-loaded image set.
     */
    private byte loadingState;
    /**
     * Handshake between run() and paint(): run() clears it before repainting and spins until
     * paint() sets it back to 1, so a second update never starts before the previous one has been
     * drawn.
     */
    private byte frameReady;
    /**
     * Loop flag for run(); the loop continues only while this and midlet.running both allow it.
     */
    private byte running;
    public int screenWidth;
    public int screenHeight;
    public Font font;
    HighScores scores;
    MenuNavigator mainMenu;
    MenuNavigator pauseMenu;
    SaveStore saveStore;
    TextInput nameEntry;
    /**
     * Set when a step completes; the first update spent standing on a type 11 cell plays the miss
     * sound and clears it, so the sound plays once per arrival rather than every update.
     */
    boolean sfxPending;
    /**
     * Held-arrow flags, set by keyPressed and cleared by keyReleased; updatePlayer reads them
     * every update, so holding a key keeps stepping in that direction.
     */
    public boolean moveDown;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean moveUp;
    /**
     * Goal banner countdown. -1 means the level goal has not yet been met; update() sets 20 when
     * it first is, and paint() counts it down to 0, where it stays, so the banner shows once per
     * level.
     */
    byte goalTimer;
    byte soundOn;
    byte vibrateOn;
    /**
     * Per lane, 1 moves objects left (x decreases) and -1 moves them right; chosen at random in
     * setupLevel.
     */
    int[] laneDirection;
    /**
     * Lane object x positions indexed [slot][lane], five slots in each of five lanes; -1000 marks
     * a free slot. Lane n runs along board row 2n + 1.
     */
    int[][] cowX;
    int infoRows;
    int level;
    int scrollY;
    /**
     * Sub-state while state is 3: 0 play, 1 paused, 2 game-over line, 3 level intro, 4 level won,
     * 5 level failed.
     */
    int phase;
    int idleCounter;
    int helpRows;
    /**
     * Points in the current level, reset in setupLevel and tested against the 2000-point goal.
     */
    int score;
    /**
     * Board cells [row][col] with 8 columns and rows 0 to 10 in play. 0 is empty, 1 to 5 block
     * steps (drawn as trackImg and the four glass sprites), 6 to 9 are four kinds of pickup, 10 a
     * brokenImg cell and 11 a guySprite cell.
     */
    int[][] cellType;
    /**
     * Per level, six rows of eight cell types; setupLevel copies the first five of them onto the
     * even board rows.
     */
    int[][][] levelPatterns;
    /**
     * Vertical board scroll in pixels, eased by drawScrolledBoard and also used by updatePlayer to
     * place lane objects in screen space for hit tests.
     */
    int scrollPos;
    /**
     * Per cell: remaining lifetime for types 6 to 10, an animation counter for every other type.
     */
    int[][] cellTimer;
    int lives;
    /**
     * Pickups taken this level per kind, indexed by cell type minus 6.
     */
    int[] collected;
    /**
     * In level 4, the kind to collect next (0 to 3). It advances each time a kind's count reaches
     * a multiple of 4, wraps from 4 back to 0, and also selects the HUD frame.
     */
    int cycleCount;
    /**
     * Screen: 1 title, 2 main menu, 3 game, 4 help, 5 info, 6 high scores, 7 name entry.
     */
    int state;
    /**
     * Facing: 0 left, 1 right, 2 up, 3 down. It selects the player frame in drawBoard, and only 2
     * or 3 lets a touched sheep be mounted.
     */
    int moveDir;
    int moveMode;
    /**
     * Cell the current step heads for; it equals playerCol and playerRow whenever the player
     * stands still.
     */
    int targetCol;
    int targetRow;
    int playerCol;
    int playerRow;
    /**
     * Counts down a step (from 3) or the life-loss animation (from 16), one per update.
     */
    int moveTimer;
    int[][][] levelHazards;
    /**
     * Slot and lane in sheepX of the sheep being ridden while moveMode is 3.
     */
    int ridingSlot;
    int ridingLane;
    /**
     * Running total for the whole game, reset by startGame and returnToMenu; the HUD shows it and
     * it is what enters the high-score table.
     */
    int sessionPoints;
    int lineHeight;
    /**
     * Y of the first help or info row; drawInfoScroll moves it up 3 px per paint.
     */
    int scrollOffset;
    int[][] sheepX;
    int eventScore;
    Image backgroundImg;
    Image brokenImg;
    Image cowImg;
    Image glass1Img;
    Image glass2Img;
    Image glass3Img;
    Image glass4Img;
    Image blankImg;
    Image guyImg;
    Image helpImg;
    Image infoImg;
    Image introImg;
    Image scoreImg;
    Image livesImg;
    Image hudBottomImg;
    Image cutsceneImg;
    Image menuImg;
    Image milkImg;
    Image playerImg;
    Image rideImg;
    Image sheepImg;
    Image trackImg;
    Image titleImg;
    /**
     * Counts every update in every state; updateBoard's spawn timing and the title screen's OK
     * label rely on it.
     */
    long tick;
    /**
     * Counts only play updates (state 3, phase 0), so sprite animation freezes during pause and on
     * the text pages.
     */
    long frameCounter;
    /**
     * Level clock in 100 ms updates.
     */
    long timeLeft;
    /**
     * Read cursor into the string nextToken is splitting; it survives between calls, so each call
     * continues where the last one stopped.
     */
    int textPos;
    /**
     * String most recently split into textLines. It is compared by reference, so only a different
     * String object forces a new split.
     */
    String lastText;
    Sound sfxPour;
    Sound sfxCollect;
    Sound sfxMiss;
    Sound sfxBonus;
    ImageTile cowSprite;
    ImageTile glass1Sprite;
    ImageTile glass2Sprite;
    ImageTile glass3Sprite;
    ImageTile glass4Sprite;
    ImageTile guySprite;
    ImageTile hudSprite;
    ImageTile milkSprite;
    ImageTile playerSprite;
    ImageTile rideSprite;
    ImageTile sheepSprite;
    /**
     * Rows of {style, text} for drawInfoScroll; styles 1, 2 and 3 pick a colour, and 0 leaves the
     * colour unchanged for empty spacer rows.
     */
    String[][] infoLines;
    /**
     * One intro page per level index 0 to 4, with '^' marking each line break for drawText.
     */
    String[] pageTexts;
    String[][] helpLines;
    /**
     * Lines of lastText after splitting; update() also reads its size to find the text height when
     * wrapping the page scroll.
     */
    Vector textLines;
    private final GameMIDlet midlet;
    public Random random;

    /**
     * Sets defaults, loads the menu images and saved settings, builds both menus and the four
     * sound effects. The canvas starts on the title screen, state 1.
     */
    GameCanvas(GameMIDlet midlet) {
        this.frameCap = 100;
        this.frameReady = 1;
        this.loadingState = 0;
        this.screenWidth = 128;
        this.screenHeight = 128;
        this.tick = 0L;
        this.moveUp = false;
        this.moveDown = false;
        this.moveLeft = false;
        this.moveRight = false;
        this.state = 1;
        this.phase = 0;
        this.sessionPoints = 0;
        this.score = 0;
        this.idleCounter = 0;
        this.soundOn = 1;
        this.vibrateOn = 1;
        // Five table entries; loadSave and saveProgress loop over scores.size, so the stored
        // record layout follows this count.
        this.scores = new HighScores(5);
        this.eventScore = 0;
        this.scrollOffset = 0;
        this.lineHeight = 12;
        this.infoRows = 19;
        this.infoLines = new String[][]{{"1", "Oktoberfest"}, {"2", "Version 1.0"}, {"3", "www.festival.example"}, {"0", ""}, {"2", "(c) Northwind"}, {"2", "Entertainment"}, {"0", ""}, {"3", "published by"}, {"0", ""}, {"2", "Bluepeak Publishing"}, {"2", "bluepeak.example"}, {"0", ""}, {"3", "developed by"}, {"0", ""}, {"2", "Redfox Studio"}, {"2", "redfox.example"}, {"0", ""}, {"2", "Codeworks"}, {"2", "codeworks.example"}};
        this.helpRows = 16;
        this.helpLines = new String[][]{{"1", "Hilfe"}, {"0", ""}, {"3", "Hoch:"}, {"2", "nach oben,"}, {"2", "balancieren"}, {"0", ""}, {"3", "Runter:"}, {"2", "nach unten, "}, {"2", "balancieren"}, {"0", ""}, {"3", "Links, Rechts:"}, {"2", "links / rechts"}, {"0", ""}, {"3", "R. Softkey:"}, {"2", "Menüführung /"}, {"2", "Pause"}};
        this.pageTexts = new String[]{"Ozapft is!^Sammle soviel^Bierkr\u00fcge^wie m\u00f6glich^ein. Aber^tritt nicht^auf die^Glasscherben.^Und Vorsicht^vor den^Bedienungen^und den^Betrunkenen!^Du musst in^90 Sekunden^2000 Punkte^erreichen.^Schaffst du^es schneller,^bleibt dir^noch Zeit^auf den^Highscore^zuzusteuern.", "Eins, Zwei,^Drei .. Gsuffa!^Du musst^nochmals 2000^erreichen.^Wieder in^90 Sekunden.^Je schneller^du bist,^desto mehr^Zeit bleibt^dir, um^zus\u00e4tzliche^Punkte zu^sammeln.", "Bisher nicht^schlecht.^Sammel einen^Bierkrug jeden^F\u00fcllstands ein!^Ein Fass^kann Dir^helfen.^Das kann^sehr schnell^gehen.^Danach kannst^du sammeln^was du^willst!", "Sammel einen^Bierkrug jeden^F\u00fcllstands^ein. Aber^vorsicht ..^tritt nicht^in die^Scherben.^Wenn du es^nicht in 90^Sekunden^schaffst,^ist es vorbei.^Bist du^schneller,^jage weiter^den Highscore!", "Endspurt:^Sammel die^Bierkr\u00fcge^in folgender^Reihenfolge^ein:^Erst 4 leere,^dann 4 nicht^so volle,^dann 4 recht^volle und^zum Schluss^4 volle^Bierkr\u00fcge.^Ziel erreicht?^Dann bleiben^dir eventuell^noch ein paar^Sekunden zum^weitersammeln."};
        this.textLines = new Vector();
        this.saveStore = new SaveStore("_of01");
        // Name entry length of five matches the fixed five-character names that saveProgress
        // writes and loadSave reads.
        this.nameEntry = new TextInput(5);
        this.playerImg = null;
        this.playerSprite = null;
        this.moveMode = 0;
        this.moveDir = 0;
        this.moveTimer = 0;
        this.sfxPending = false;
        this.lives = 3;
        this.level = 0;
        this.timeLeft = 0L;
        this.collected = new int[4];
        this.titleImg = null;
        this.cutsceneImg = null;
        this.blankImg = null;
        this.menuImg = null;
        this.livesImg = null;
        this.hudBottomImg = null;
        this.hudSprite = null;
        this.backgroundImg = null;
        this.milkImg = null;
        this.milkSprite = null;
        this.cowImg = null;
        this.cowSprite = null;
        this.sheepImg = null;
        this.sheepSprite = null;
        this.rideImg = null;
        this.rideSprite = null;
        this.guyImg = null;
        this.guySprite = null;
        this.trackImg = null;
        this.brokenImg = null;
        this.glass1Img = null;
        this.glass2Img = null;
        this.glass3Img = null;
        this.glass4Img = null;
        this.glass1Sprite = null;
        this.glass2Sprite = null;
        this.glass3Sprite = null;
        this.glass4Sprite = null;
        this.infoImg = null;
        this.helpImg = null;
        this.introImg = null;
        this.scoreImg = null;
        this.scrollPos = 0;
        this.levelPatterns = new int[][][]{{{2, 5, 1, 0, 5, 5, 2, 1}, {3, 3, 1, 0, 11, 1, 3, 4}, {0, 11, 5, 4, 2, 0, 3, 3}, {1, 1, 0, 3, 4, 11, 2, 0}, {0, 2, 3, 0, 11, 1, 5, 2}, {4, 2, 1, 3, 0, 1, 2, 1}}, {{11, 0, 2, 3, 4, 0, 2, 0}, {2, 0, 5, 4, 2, 1, 0, 1}, {3, 2, 0, 3, 11, 5, 5, 5}, {4, 0, 2, 1, 0, 1, 3, 2}, {5, 2, 0, 2, 0, 11, 2, 2}, {4, 0, 1, 3, 4, 3, 0, 2}}, {{1, 0, 2, 3, 2, 0, 2, 4}, {0, 3, 11, 3, 4, 1, 0, 2}, {2, 0, 2, 0, 3, 3, 0, 11}, {5, 5, 0, 4, 4, 0, 2, 1}, {3, 0, 11, 3, 0, 1, 1, 0}, {1, 0, 2, 0, 1, 4, 5, 5}}, {{5, 0, 4, 5, 2, 5, 0, 5}, {0, 2, 5, 3, 4, 0, 11, 4}, {2, 11, 3, 4, 0, 3, 4, 0}, {1, 4, 2, 0, 5, 2, 0, 2}, {11, 3, 0, 1, 11, 0, 1, 2}, {1, 0, 3, 4, 0, 4, 3, 1}}, {{4, 3, 11, 3, 4, 5, 5, 11}, {0, 5, 5, 3, 11, 3, 4, 0}, {11, 0, 3, 4, 5, 2, 0, 2}, {4, 3, 2, 2, 3, 0, 11, 5}, {2, 0, 11, 5, 4, 3, 2, 5}, {3, 5, 0, 2, 3, 4, 0, 2}}};
        this.levelHazards = new int[][][]{{{0, 0, 3, 0, 3, 0, 0, 0}, {0, 0, 0, 3, 0, 0, 0, 0}, {3, 0, 3, 0, 3, 0, 0, 0}, {3, 0, 0, 0, 0, 0, 3, 0}, {0, 3, 0, 3, 0, 0, 0, 0}}, {{0, 0, 0, 0, 0, 3, 0, 0}, {0, 0, 0, 3, 0, 0, 3, 0}, {0, 3, 0, 0, 3, 0, 3, 0}, {0, 0, 0, 0, 3, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{0, 0, 3, 0, 0, 3, 0, 0}, {3, 0, 0, 0, 3, 0, 0, 0}, {0, 3, 0, 0, 0, 0, 3, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 3}}};
        this.cellType = new int[17][8];
        this.cellTimer = new int[17][8];
        this.cowX = new int[5][5];
        this.sheepX = new int[5][5];
        this.laneDirection = new int[5];
        this.sfxPourData = new byte[]{2, 74, 58, 64, 4, 0, -49, 26, -94, 53, 73, -54, -88, -115, 73, -44, -115, 82, 114, -86, 35, 82, 117, 35, 4, -100, -127, -70, -102, -87, -102, -104, -95, 58, 21, -95, 106, -96, -44, 11, 64, -44, 18, 70, 8, 53, 4, -109, -126, 13, 65, 36, 96, -125, 112, 43, 3, 112, 73, 22, 16, 97, 24, 32, -36, 12, 64, -36, 18, 86, 8, 55, 4, -109, -126, 13, -63, 36, -32, 70, 8, 57, 4, -109, -127, 22, 16, 97, 24, 32, -44, 11, 64, -44, 18, 90, 8, 53, 4, -108, -126, 13, 65, 37, 32, 78, 4, -96, 82, 4, -40, 65, -124, 96, -125, -112, 73, 24, 19, -127, 24, 32, -36, 13, 64, -60, 11, 64, -125, 8, 65, 37, -96, 0};
        this.sfxMissData = new byte[]{2, 74, 58, 64, 4, 0, 11, 22, -126, 52, 73, 22, 0, 0};
        this.sfxBonusData = new byte[]{2, 74, 58, 64, 4, 0, 73, 26, 70, -88, 53, 82, -43, 53, 84, -111, -86, 13, 65, 36, -96, -125, 80, 73, 58, 16, -127, 10, 19, -95, 58, 19, 105, 8, 17, -95, 24, 16, -127, 26, 19, -95, 8, 16, -95, 90, 16, -127, 10, 22, -87, 6, 16, -127, 106, -128, 0};
        this.sfxCollectData = new byte[]{2, 74, 58, 64, 4, 0, 11, 22, -126, 52, 39, 67, 8, 0};
        this.midlet = midlet;
        this.running = 1;
        this.random = new Random();
        // Seeding from the clock varies every run: cell timers, lane directions, spawns and
        // pickups all draw from this generator.
        this.random.setSeed(System.currentTimeMillis());
        // Small bold system font; its height sets the line spacing in drawText and the scroll wrap
        // in update().
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Menu images are needed for the first paint. loadSave must also run before the options
        // submenu is built below, because the Sound and Vibration labels are picked from the
        // loaded settings.
        this.loadStage(0);
        this.loadSave();
        // Each addChild takes an action id and a label. keyPressed switches on the value
        // navigate(2) returns, using these same ids: 50 starts a game, 10, 11 and 12 open help,
        // info and scores, and 2 quits.
        this.mainMenu = new MenuNavigator(this);
        MenuNode root = this.mainMenu.root;
        root.label = "Hauptmen\u00fc";
        root.addChild(50, "Spiel starten");
        root.addChild(1, "Optionen");
        root.addChild(10, "Hilfe");
        root.addChild(11, "Info");
        root.addChild(12, "Bestenliste");
        root.addChild(1, "Ende");
        // The first entry starts selected.
        this.mainMenu.current = (MenuNode) root.children.elementAt(0);
        // elementAt indices follow the addChild order above, 1 being Optionen and 5 Ende, so
        // reordering the root entries would hang these submenus under the wrong nodes.
        MenuNode optionsNode = (MenuNode) root.children.elementAt(1);
        if (this.soundOn == 1) {
            optionsNode.addChild(100, "Sound:An");
        } else {
            optionsNode.addChild(100, "Sound:Aus");
        }

        if (this.vibrateOn == 1) {
            optionsNode.addChild(110, "Vibration:An");
        } else {
            optionsNode.addChild(110, "Vibration:Aus");
        }

        optionsNode.addChild(-1, "Hauptmen\u00fc");
        // The quit entry asks for confirmation; id 2 under Ja is the value keyPressed turns into
        // midlet.quit().
        MenuNode quitNode = (MenuNode) root.children.elementAt(5);
        quitNode.addChild(2, "Ja");
        quitNode.addChild(-1, "Nein");
        // Second navigator for the in-game pause overlay; keyPressed maps id 20 to resuming play
        // and 21 to the main menu.
        this.pauseMenu = new MenuNavigator(this);
        root = this.pauseMenu.root;
        root.label = "Pause";
        root.addChild(20, "Weiter");
        root.addChild(21, "Hauptmen\u00fc");
        this.pauseMenu.current = (MenuNode) root.children.elementAt(0);

        // Each byte array is wrapped in a Sound with format code 1; an exception from any of them
        // is caught and ignored, and construction goes on.
        try {
            this.sfxPour = new Sound(this.sfxPourData, 1);
            this.sfxMiss = new Sound(this.sfxMissData, 1);
            this.sfxBonus = new Sound(this.sfxBonusData, 1);
            this.sfxCollect = new Sound(this.sfxCollectData, 1);
        } catch (Exception e) {
        }

        // Plays sfxPour once at startup if the loaded settings have sound on.
        this.playSound(0);
    }

    /**
     * Runs the vibration motor with 100 as the first argument for 150 ms per intensity step:
     * intensity 0 gives 150 ms, 1 gives 300 ms. Does nothing while vibration is off; device
     * exceptions are ignored.
     */
    public void vibrate(int intensity) {
        if (this.vibrateOn != 0) {
            try {
                DeviceControl.startVibra(100, 150 * (intensity + 1));
            } catch (Exception e) {
            }

        }
    }

    /**
     * A cell counts as free when its type is 0 and it is not playerCol/playerRow. updateBoard
     * checks this before placing a pickup or a broken cell, so neither replaces an existing cell.
     */
    public final boolean isFree(int col, int row) {
        if (this.playerCol == col && this.playerRow == row) {
            return false;
        } else {
            return this.cellType[row][col] == 0;
        }
    }

    /**
     * Swaps the image set for a group of screens: 0 for title and menus, 1 for the board, 2 for
     * the intro, success and fail pages. Every image and sprite field is dropped and System.gc()
     * called first, so the old set can be reclaimed before the new one is created; any field a
     * stage does not load stays null.
     */
    public void loadStage(int stage) {
        this.loadingState = 1;
        // Forces an immediate paint of the loading screen before the slow image loads start.
        this.repaint();
        this.serviceRepaints();

        try {
            this.backgroundImg = null;
            this.playerImg = null;
            this.playerSprite = null;
            this.milkImg = null;
            this.milkSprite = null;
            this.cowImg = null;
            this.cowSprite = null;
            this.sheepImg = null;
            this.sheepSprite = null;
            this.rideImg = null;
            this.rideSprite = null;
            this.cutsceneImg = null;
            this.menuImg = null;
            this.blankImg = null;
            this.titleImg = null;
            this.livesImg = null;
            this.hudBottomImg = null;
            this.trackImg = null;
            this.glass1Img = null;
            this.glass2Img = null;
            this.glass3Img = null;
            this.glass4Img = null;
            this.glass1Sprite = null;
            this.glass2Sprite = null;
            this.glass3Sprite = null;
            this.glass4Sprite = null;
            this.brokenImg = null;
            this.infoImg = null;
            this.helpImg = null;
            this.introImg = null;
            this.scoreImg = null;
            this.guyImg = null;
            this.guySprite = null;
            System.gc();
            switch (stage) {
                case 0:
                    this.titleImg = Image.createImage("/title.png");
                    this.menuImg = Image.createImage("/menu.png");
                    this.blankImg = Image.createImage("/leer.png");
                    this.infoImg = Image.createImage("/linfo.png");
                    this.helpImg = Image.createImage("/lhelp.png");
                    this.introImg = Image.createImage("/lintro.png");
                    this.scoreImg = Image.createImage("/lscore.png");
                    break;
                case 1:
                    this.blankImg = Image.createImage("/leer.png");
                    this.introImg = Image.createImage("/lintro.png");
                    this.backgroundImg = Image.createImage("/bgl.png");
                    this.playerImg = Image.createImage("/player.png");
                    this.playerSprite = new ImageTile(this.playerImg, 2, 8);
                    this.playerSprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.milkImg = Image.createImage("/milk.png");
                    this.milkSprite = new ImageTile(this.milkImg, 2, 2);
                    this.milkSprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.cowImg = Image.createImage("/cow.png");
                    this.cowSprite = new ImageTile(this.cowImg, 3, 2);
                    this.cowSprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.sheepImg = Image.createImage("/sheep.png");
                    this.sheepSprite = new ImageTile(this.sheepImg, 2, 1);
                    this.sheepSprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.rideImg = Image.createImage("/ride.png");
                    this.rideSprite = new ImageTile(this.rideImg, 3, 2);
                    this.rideSprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.livesImg = Image.createImage("/hud1.png");
                    this.hudBottomImg = Image.createImage("/hud2.png");
                    this.hudSprite = new ImageTile(this.hudBottomImg, 2, 2);
                    this.hudSprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.trackImg = Image.createImage("/tl.png");
                    this.glass1Img = Image.createImage("/g1.png");
                    this.glass2Img = Image.createImage("/g2.png");
                    this.glass3Img = Image.createImage("/g3.png");
                    this.glass4Img = Image.createImage("/g4.png");
                    this.glass1Sprite = new ImageTile(this.glass1Img, 1, 2);
                    this.glass1Sprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.glass2Sprite = new ImageTile(this.glass2Img, 1, 2);
                    this.glass2Sprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.glass3Sprite = new ImageTile(this.glass3Img, 1, 2);
                    this.glass3Sprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.glass4Sprite = new ImageTile(this.glass4Img, 1, 3);
                    this.glass4Sprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    this.brokenImg = Image.createImage("/broken.png");
                    this.guyImg = Image.createImage("/guy.png");
                    this.guySprite = new ImageTile(this.guyImg, 3, 1);
                    this.guySprite.setBounds(0, 0, this.screenWidth, this.screenHeight);
                    break;
                case 2:
                    this.blankImg = Image.createImage("/leer.png");
                    this.introImg = Image.createImage("/lintro.png");
            }
        } catch (Exception e) {
            // A failed load only prints the trace; loadingState is still cleared below, so callers
            // continue with whatever images did load.
            e.printStackTrace();
        }

        System.gc();
        this.loadingState = 0;
    }

    /**
     * Reads settings and the score table in exactly the order saveProgress writes them: sound
     * byte, vibration byte, then per entry an int score and a five-character name. With no records
     * the constructor defaults stay in place.
     */
    public void loadSave() {
        int recordCount = this.saveStore.load();
        if (recordCount > 0) {
            this.soundOn = this.saveStore.readByte();
            this.vibrateOn = this.saveStore.readByte();

            for (int i = 0; i < this.scores.size; ++i) {
                this.scores.scores[i] = this.saveStore.readInt();
                this.scores.names[i] = this.saveStore.readString(5);
            }
        }

        this.saveStore.save();
    }

    /**
     * One 100 ms step: checks the level goal, runs the level clock, then either advances the
     * player and board or scrolls the current text page.
     */
    public void update() {
        ++this.tick;
        // frameCounter advances before updatePlayer runs, so within a play update it is always at
        // least 1.
        if (this.state == 3 && this.phase == 0) {
            ++this.frameCounter;
        }

        // On the title screen only tick advances; paint shows the OK label once tick passes 50,
        // about five seconds in.
        if (this.state == 1) {
            return;
        }

        // flash "Ziel erreicht" once when the level goal is first met
        if (this.goalTimer == -1) {
            // Goals per level: levels 0 and 1 need 2000 points, 2 and 3 one pickup of each of the
            // four kinds, level 4 four of each. The same rules are checked again when the clock
            // runs out.
            switch (this.level) {
                case 0:
                case 1:
                    if (this.score >= 2000) {
                        this.goalTimer = 20;
                    }
                    break;
                case 2:
                case 3:
                    if (this.collected[0] > 0 && this.collected[1] > 0 && this.collected[2] > 0 && this.collected[3] > 0) {
                        this.goalTimer = 20;
                    }
                    break;
                case 4:
                    if (this.collected[0] > 3 && this.collected[1] > 3 && this.collected[2] > 3 && this.collected[3] > 3) {
                        this.goalTimer = 20;
                    }
            }
        }

        // The clock runs only in play (state 3) and phase 0, so pausing (phase 1) or leaving the
        // level stops it.
        if (this.state == 3 && this.phase == 0 && this.timeLeft > 0L) {
            // The goal decides the outcome only when the clock reaches 0: meeting it early keeps
            // play going, and points scored in the remaining time still count towards the session
            // total.
            --this.timeLeft;
            if (this.timeLeft == 0L) {
                int reached = 0;
                switch (this.level) {
                    case 0:
                        if (this.score >= 2000) {
                            reached = 1;
                        }
                        break;
                    case 1:
                        if (this.score >= 2000) {
                            reached = 1;
                        }
                        break;
                    case 2:
                        if (this.collected[0] > 0 && this.collected[1] > 0 && this.collected[2] > 0 && this.collected[3] > 0) {
                            reached = 1;
                        }
                        break;
                    case 3:
                        if (this.collected[0] > 0 && this.collected[1] > 0 && this.collected[2] > 0 && this.collected[3] > 0) {
                            reached = 1;
                        }
                        break;
                    case 4:
                        if (this.collected[0] > 3 && this.collected[1] > 3 && this.collected[2] > 3 && this.collected[3] > 3) {
                            reached = 1;
                        }
                }

                // Success shows the won page from its top, scrollY 0, and plays sfxBonus; failure
                // goes to phase 5 without resetting scrollY.
                if (reached != 0) {
                    this.phase = 4;
                    this.scrollY = 0;
                    this.playSound(2);
                } else {
                    this.phase = 5;
                }

                // Returning here means the final update moves neither the player nor the board.
                return;
            }
        }

        if (this.state == 3) {
            if (this.phase == 0) {
                this.updatePlayer();
                this.updateBoard();
            } else if (this.phase >= 3 && this.phase <= 5) {
                // Text pages scroll 2 px per update. Once scrollY passes the text height it
                // restarts at -62; drawText draws at y = 50 - scrollY, so the first line reappears
                // at y 112, the bottom edge of the 62 px window that starts at y 50.
                this.scrollY += 2;
                int textHeight = this.textLines.size() * this.font.getHeight();
                if (this.scrollY > textHeight) {
                    this.scrollY = -62;
                }
            }

        }
    }

    /**
     * Ids: 0 sfxPour, 1 sfxMiss, 2 sfxBonus, 3 sfxCollect. Nothing plays while sound is off, and
     * other ids are ignored.
     */
    public void playSound(int id) {
        if (this.soundOn != 0) {
            switch (id) {
                case 0:
                    this.sfxPour.play(1);
                    break;
                case 1:
                    this.sfxMiss.play(1);
                    break;
                case 2:
                    this.sfxBonus.play(1);
                    break;
                case 3:
                    this.sfxCollect.play(1);
            }

        }
    }

    /**
     * With lives left, starts the 16-update life-loss animation (moveMode 2) and takes one life;
     * with none left the level fails at once, so starting from 3 the fourth hit ends the game.
     * During moveMode 2 updatePlayer returns before its hit tests, so one collision cannot cost
     * two lives.
     */
    public final void loseLife() {
        ++this.eventScore;
        if (this.lives > 0) {
            this.moveMode = 2;
            this.moveTimer = 16;
            --this.lives;
        } else {
            this.phase = 5;
            this.scrollY = 0;
        }

    }

    /**
     * Returns to the main menu and saves settings and scores. The name-entry paths in keyPressed
     * load stage 0 before entering state 7, so the reload is skipped there. It always sets state
     * 2; callers that want another screen set state afterwards.
     */
    public final void returnToMenu() {
        if (this.state != 7) {
            this.loadStage(0);
        }

        this.state = 2;
        this.phase = 0;
        this.sessionPoints = 0;
        this.saveProgress();
        this.playSound(0);
    }

    /**
     * Resets the whole run: three lives, level 0, session total 0 and the animation counter.
     * setupLevel then shows the level 0 intro.
     */
    public final void startGame() {
        this.playSound(0);
        this.state = 3;
        this.sessionPoints = 0;
        this.lives = 3;
        this.level = 0;
        this.frameCounter = 0L;
        this.phase = 3;
        this.setupLevel();
    }

    public final void onPause() {
    }

    /**
     * Prepares a level and shows its intro page. Only the intro images are loaded here; keyPressed
     * loads the board images with loadStage(1) when the intro is dismissed.
     */
    public final void setupLevel() {
        this.loadStage(2);
        int rowStep = 0;
        int patternRow = 0;

        // pattern rows fill every second board row
        for (int row = 0; row < 12; ++row) {
            for (int col = 0; col < 8; ++col) {
                this.cellType[row][col] = 0;
                this.cellTimer[row][col] = 0;
                // rowStep reaches 2 on rows 2, 4, 6, 8 and 10, and each time writes pattern row
                // patternRow into the row two above, which was already cleared: rows 0, 2, 4, 6
                // and 8 get pattern rows 0 to 4. Row 10, the start row, stays empty, and the odd
                // rows stay empty for the lanes.
                if (rowStep == 2) {
                    // Random start of 0 to 9 for the cell's timer, so animated cells run out of
                    // step with each other.
                    this.cellTimer[row - 2][col] = Math.abs(this.random.nextInt() % 10);
                    this.cellType[row - 2][col] = this.levelPatterns[this.level][patternRow][col];
                }
            }

            if (rowStep == 2) {
                rowStep = 0;
                ++patternRow;
            }

            ++rowStep;
        }

        // -1000 frees every lane slot.
        for (int slot = 0; slot < 5; ++slot) {
            for (int lane = 0; lane < 5; ++lane) {
                this.cowX[slot][lane] = -1000;
                this.sheepX[slot][lane] = -1000;
            }
        }

        // Each lane gets direction 1 or -1 with roughly even odds.
        for (int lane = 0; lane < 5; ++lane) {
            this.laneDirection[lane] = 1;
            if (Math.abs(this.random.nextInt() % 10) < 5) {
                this.laneDirection[lane] = -1;
            }
        }

        this.resetPlayer();
        // 900 updates of 100 ms each make 90 seconds.
        this.timeLeft = 900L;
        this.phase = 3;
        // The intro text starts below its window and scrolls up into view from y 112.
        this.scrollY = -62;
        this.score = 0;
        this.collected[0] = 0;
        this.collected[1] = 0;
        this.collected[2] = 0;
        this.collected[3] = 0;
        this.cycleCount = 0;
        // -1 arms the goal banner for this level.
        this.goalTimer = -1;
    }

    /**
     * Puts the player standing in column 3 of row 10, the bottom row, facing up; used at level
     * start and at the end of the life-loss animation.
     */
    public final void resetPlayer() {
        this.moveMode = 0;
        this.playerCol = 3;
        this.playerRow = 10;
        this.targetCol = 3;
        this.targetRow = 10;
        this.moveDir = 2;
    }

    /**
     * Writes settings and the score table in the field order loadSave reads, each name padded or
     * cut to a fixed five characters so records line up on reading.
     */
    public void saveProgress() {
        this.saveStore.open();
        this.saveStore.writeByte(this.soundOn);
        this.saveStore.writeByte(this.vibrateOn);

        for (int i = 0; i < this.scores.size; ++i) {
            this.saveStore.writeInt(this.scores.scores[i]);
            this.saveStore.writeFixedString(this.scores.names[i], 5);
        }

        this.saveStore.save();
    }

    /**
     * Stops a sound using the same id mapping as playSound, whatever the sound setting; the sound
     * toggle calls it so sfxPour does not keep playing.
     */
    public void stopSound(int id) {
        switch (id) {
            case 0:
                this.sfxPour.stop();
                break;
            case 1:
                this.sfxMiss.stop();
                break;
            case 2:
                this.sfxBonus.stop();
                break;
            case 3:
                this.sfxCollect.stop();
        }

    }

    /**
     * Advances the board by one update in this order: cell timers, random pickups, broken cells
     * under cows, moving lane objects, then new spawns.
     */
    public final void updateBoard() {
        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 8; ++col) {
                // Types 6 to 10 use the timer as a lifetime: a pickup set to 50 lasts 5 seconds, a
                // broken cell set to 30 lasts 3, then the cell empties. Other cells with a timer
                // above 0 step it on even ticks with a 1 in 7 chance, which drawBoard turns into
                // animation frames; a cell whose timer starts at 0 never animates.
                if (this.cellTimer[row][col] > 0) {
                    if (this.cellType[row][col] > 5 && this.cellType[row][col] < 11) {
                        --this.cellTimer[row][col];
                        if (this.cellTimer[row][col] == 0) {
                            this.cellType[row][col] = 0;
                        }
                    } else if (this.tick % 2L == 0L && Math.abs(this.random.nextInt() % 7) == 0) {
                        ++this.cellTimer[row][col];
                    }
                }
            }
        }

        // Every 7th tick one random cell in rows 0 to 10 may receive a pickup of a random kind; in
        // level 4 the kind is forced to the one to collect next. If that cell is not free, nothing
        // is placed that tick.
        if (this.tick % 7L == 0L) {
            int col = Math.abs(this.random.nextInt() % 8);
            int row = Math.abs(this.random.nextInt() % 11);
            if (this.isFree(col, row)) {
                this.cellType[row][col] = 6 + Math.abs(this.random.nextInt() % 4);
                if (this.level == 4) {
                    this.cellType[row][col] = 6 + this.cycleCount;
                }

                this.cellTimer[row][col] = 50;
            }
        }

        // Every 8th tick a random lane is picked: row = 1 + 2k for k 0 to 4 gives rows 1 to 9, and
        // lane = (row - 1) / 2. The first on-screen cow there breaks the free cell under it, x /
        // 16 being the column, so a cow at x 40 turns column 2 into type 10 for 30 updates; at
        // most one cell per call.
        if (this.tick % 8L == 0L) {
            int row = 1 + Math.abs(this.random.nextInt() % 5) * 2;
            int lane = row - 1 >> 1;

            for (int slot = 0; slot < 5; ++slot) {
                if (this.cowX[slot][lane] != -1000) {
                    int x = this.cowX[slot][lane];
                    if (x >= 0 && x <= this.screenWidth) {
                        int col = x >> 4;
                        if (col >= 0 && col <= 7 && this.isFree(col, row)) {
                            this.cellType[row][col] = 10;
                            this.cellTimer[row][col] = 30;
                            break;
                        }
                    }
                }
            }
        }

        for (int slot = 0; slot < 5; ++slot) {
            for (int lane = 0; lane < 5; ++lane) {
                if (this.cowX[slot][lane] != -1000) {
                    // Objects move 3 px per update. Direction 1 leaves past the left edge (-41 for
                    // cowX, -33 for sheepX), -1 past the right edge; the slot is then freed.
                    this.cowX[slot][lane] -= 3 * this.laneDirection[lane];
                    if (this.laneDirection[lane] == 1) {
                        if (this.cowX[slot][lane] < -41) {
                            this.cowX[slot][lane] = -1000;
                        }
                    } else if (this.cowX[slot][lane] > this.screenWidth) {
                        this.cowX[slot][lane] = -1000;
                    }
                }

                if (this.sheepX[slot][lane] != -1000) {
                    this.sheepX[slot][lane] -= 3 * this.laneDirection[lane];
                    if (this.laneDirection[lane] == 1) {
                        if (this.sheepX[slot][lane] < -33) {
                            this.sheepX[slot][lane] = -1000;
                        }
                    } else if (this.sheepX[slot][lane] > this.screenWidth) {
                        this.sheepX[slot][lane] = -1000;
                    }
                }
            }
        }

        // A spawn needs tick divisible by both 3 and 10, so one happens at most every 30 ticks,
        // three seconds. Objects enter at the edge they move away from. The return after a spawn
        // ends updateBoard, which is possible because spawning is its last step.
        if (this.tick % 3L == 0L) {
            int lane = Math.abs(this.random.nextInt() % 5);
            int roll = Math.abs(this.random.nextInt() % 100);
            // Level 0 always spawns cows. Level 1 splits 50/50; later levels give cows
            // 10 % and sheep 90 %.
            if (this.level < 1) {
                roll = 0;
            }

            int threshold = 10;
            if (this.level == 1) {
                threshold = 50;
            }

            if (roll < threshold) {
                for (int slot = 0; slot < 5; ++slot) {
                    if (this.cowX[slot][lane] == -1000 && this.tick % 10L == 0L) {
                        if (this.laneDirection[lane] == 1) {
                            this.cowX[slot][lane] = this.screenWidth;
                        }

                        if (this.laneDirection[lane] == -1) {
                            this.cowX[slot][lane] = -41;
                        }

                        return;
                    }
                }
            } else {
                for (int slot = 0; slot < 5; ++slot) {
                    if (this.sheepX[slot][lane] == -1000 && this.tick % 10L == 0L) {
                        if (this.laneDirection[lane] == 1) {
                            this.sheepX[slot][lane] = this.screenWidth;
                        }

                        if (this.laneDirection[lane] == -1) {
                            this.sheepX[slot][lane] = -33;
                        }

                        return;
                    }
                }
            }
        }

    }

    /**
     * Runs the player for one update. moveMode 0 stands, 1 steps towards targetCol/targetRow, 2
     * plays the life-loss animation and 3 rides a sheep. Only state 3, phase 0 reaches
     * the movement code.
     */
    public final void updatePlayer() {
        if (this.state == 3) {
            if (this.phase == 0) {
                if (this.moveMode != 2) {
                    if (this.moveMode == 1) {
                        // A step lasts four updates: moveTimer goes 3, 2, 1, 0, and the update
                        // that finds it at 0 moves the player onto the target and may start the
                        // next step in the same call.
                        if (this.moveTimer > 0) {
                            --this.moveTimer;
                        } else {
                            this.moveMode = 0;
                            this.playerCol = this.targetCol;
                            this.playerRow = this.targetRow;
                            this.sfxPending = true;
                        }
                    }

                    // Only one direction per update, in the order up, down, left, right. A step is
                    // refused at the board edge (rows 0 to 10, columns 0 to 7) or into a cell of
                    // type 1 to 5; every other type, hazards and pickups included, can be entered.
                    if (this.moveMode == 0) {
                        if (this.moveUp) {
                            if (this.playerRow > 0 && (this.cellType[this.playerRow - 1][this.playerCol] < 1 || this.cellType[this.playerRow - 1][this.playerCol] > 5)) {
                                this.targetRow = this.playerRow - 1;
                                this.moveTimer = 3;
                                this.moveMode = 1;
                                this.moveDir = 2;
                            }
                        } else if (this.moveDown) {
                            if (this.playerRow < 10 && (this.cellType[this.playerRow + 1][this.playerCol] < 1 || this.cellType[this.playerRow + 1][this.playerCol] > 5)) {
                                this.targetRow = this.playerRow + 1;
                                this.moveTimer = 3;
                                this.moveMode = 1;
                                this.moveDir = 3;
                            }
                        } else if (this.moveLeft) {
                            if (this.playerCol > 0 && (this.cellType[this.playerRow][this.playerCol - 1] < 1 || this.cellType[this.playerRow][this.playerCol - 1] > 5)) {
                                this.targetCol = this.playerCol - 1;
                                this.moveTimer = 3;
                                this.moveMode = 1;
                                this.moveDir = 0;
                            }
                        } else if (this.moveRight && (this.playerCol < 7 && (this.cellType[this.playerRow][this.playerCol + 1] < 1 || this.cellType[this.playerRow][this.playerCol + 1] > 5))) {
                            this.targetCol = this.playerCol + 1;
                            this.moveTimer = 3;
                            this.moveMode = 1;
                            this.moveDir = 1;
                        }
                    }
                } else {
                    // Life-loss animation: after 16 updates the player is put back on the start
                    // cell; returning here skips riding and all hit tests for the whole animation.
                    --this.moveTimer;
                    if (this.moveTimer == 0) {
                        this.resetPlayer();
                    }

                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // riding: wrap around the screen edges and allow jumping off up or down
        if (this.moveMode == 3) {
            // The +8 rounds to the nearest 16 px column: x 40 gives (40 + 8) / 16 = 3.
            int col = (this.sheepX[this.ridingSlot][this.ridingLane] + 8) / 16;
            if (col < 0) {
                col = 0;
            }

            if (col > 7) {
                col = 7;
            }

            // Wrapping keeps the ridden sheep on screen: updateBoard moves it at most 3 px after
            // this, so it never reaches the -33 or screenWidth limits that free a slot. On a 128
            // px screen a sheep past -16 reappears at 112, and one past 112 reappears at -15.
            if (this.sheepX[this.ridingSlot][this.ridingLane] < -16) {
                this.sheepX[this.ridingSlot][this.ridingLane] = this.screenWidth - 16;
            }

            if (this.sheepX[this.ridingSlot][this.ridingLane] > this.screenWidth - 16) {
                this.sheepX[this.ridingSlot][this.ridingLane] = -15;
            }

            // Jumping off lands on the even row above (lane * 2) or below (lane * 2 + 2) the lane
            // row, in the column under the sheep; if that cell blocks steps the player keeps
            // riding.
            if (this.moveUp) {
                if (this.cellType[this.ridingLane * 2][col] < 1 || this.cellType[this.ridingLane * 2][col] > 5) {
                    this.playerCol = col;
                    this.playerRow = this.ridingLane * 2;
                    this.targetCol = col;
                    this.targetRow = this.ridingLane * 2;
                    this.moveMode = 0;
                }
            } else if (this.moveDown && (this.cellType[this.ridingLane * 2 + 2][col] < 1 || this.cellType[this.ridingLane * 2 + 2][col] > 5)) {
                this.playerCol = col;
                this.playerRow = this.ridingLane * 2 + 2;
                this.targetCol = col;
                this.targetRow = this.ridingLane * 2 + 2;
                this.moveMode = 0;
            }
        }

        // Cell effects and hit tests are skipped while riding, so a rider is safe from cows and
        // cells. They repeat every update the player stands on a cell, so a type 11 cell keeps
        // draining points and vibrating for as long as the player stays.
        if (this.frameCounter != 0L && this.state == 3 && this.moveMode < 3 && this.phase == 0) {
            this.eventScore += 100;
            // The cell read is playerRow/playerCol, which during a step is the cell being left,
            // not the target.
            int cell = this.cellType[this.playerRow][this.playerCol];
            switch (cell) {
                case 3:
                case 10:
                    this.loseLife();
                    this.eventScore += 10;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    // Each pickup adds 100 to both the level score and the session total. In level
                    // 4, for example, the fourth kind-0 pickup makes collected[0] 4 and cycleCount
                    // 1, so new pickups and the HUD switch to kind 1.
                    this.sessionPoints += 100;
                    this.score += 100;
                    this.cellType[this.playerRow][this.playerCol] = 0;
                    this.playSound(3);
                    ++this.collected[cell - 6];
                    if (this.collected[cell - 6] % 4 == 0) {
                        ++this.cycleCount;
                        if (this.cycleCount == 4) {
                            this.cycleCount = 0;
                        }
                    }
                    break;
                case 11:
                    // Standing on type 11 takes 1 point per update from both totals, never below
                    // 0.
                    if (this.sessionPoints > 0) {
                        --this.sessionPoints;
                    }

                    if (this.score > 0) {
                        --this.score;
                    }

                    this.vibrate(0);
                    if (this.sfxPending) {
                        this.playSound(1);
                        this.sfxPending = false;
                    }
            }

            // These are the sprite coordinates set by the last drawBoard. Lane hits are therefore
            // tested in scrolled screen space, like cowY and sheepY.
            int playerX = this.playerSprite.posX;
            int playerY = this.playerSprite.posY;
            if (this.frameCounter != 0L && this.state == 3 && this.moveMode < 3 && this.phase == 0) {
                for (int lane = 0; lane < 5; ++lane) {
                    for (int slot = 0; slot < 5; ++slot) {
                        int cowPos = this.cowX[slot][lane];
                        if (cowPos != -1000) {
                            int laneRow = (lane << 1) + 1;
                            // Same y as drawBoard gives the cow sprite, row * 16 - 8 shifted by
                            // the scroll, so both sides of the test are in screen pixels.
                            int cowY = laneRow * 16 - this.scrollPos - 8;
                            // Cows hit within 10 px on both axes.
                            if (Math.abs(cowPos - playerX) < 10 && Math.abs(cowY - playerY) < 10) {
                                if (this.frameCounter % 3L == 0L) {
                                    this.vibrate(0);
                                }

                                this.playSound(1);
                                this.loseLife();
                                this.eventScore += 20;
                                // This break leaves only the slot loop of the current lane; the
                                // remaining lanes are still tested in the same update.
                                break;
                            }
                        }

                        int sheepPos = this.sheepX[slot][lane] - 6;
                        if (sheepPos != -1000) {
                            int laneRow = (lane << 1) + 1;
                            // Sheep are tested 12 px above their drawn y of row * 16 - 2, within a
                            // tighter 7 by 5 px window.
                            int sheepY = laneRow * 16 - this.scrollPos - 2 - 12;
                            if (Math.abs(sheepPos - playerX) < 7 && Math.abs(sheepY - playerY) < 5) {
                                // Touching a sheep while stepping up or down mounts it;
                                // any other touch costs a life. Clearing moveUp/moveDown keeps a
                                // held key from jumping straight off again.
                                if (this.moveDir >= 2 && this.moveMode == 1) {
                                    this.moveMode = 3;
                                    this.ridingSlot = slot;
                                    this.ridingLane = lane;
                                    this.moveUp = false;
                                    this.moveDown = false;
                                } else {
                                    this.loseLife();
                                    this.eventScore += 30;
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws '^'-separated text as lines one font height apart, from y downwards, skipping lines
     * whose top lies outside the screen; callers clip it to a window and change y to scroll.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        // split the '^'-separated text into lines only when the text changes
        if (this.lastText != text) {
            this.textLines.removeAllElements();
            this.textPos = 0;
            this.textLines.addElement(this.nextToken(text, "^"));
            int length = text.length();

            // Example: "A^B" yields "A" with textPos 2, then "B" with textPos 4, which ends the
            // loop because the length is 3.
            while (this.textPos < length) {
                this.textLines.addElement(this.nextToken(text, "^"));
            }

            this.lastText = text;
            System.gc();
        }

        String line;
        for (Enumeration lines = this.textLines.elements(); lines.hasMoreElements(); y += this.font.getHeight()) {
            line = (String) lines.nextElement();
            if (y >= 0 && y < this.screenHeight) {
                g.drawString(line, x, y, anchor);
            }
        }

    }

    /**
     * Returns the text from textPos up to the next separator or the end, and moves textPos one
     * past that separator. With "ab^c" and textPos 0 it returns "ab" and sets textPos to 3. The
     * separator is compared as a one-character substring, so only single-character separators can
     * match.
     */
    public String nextToken(String text, String separator) {
        if (text == "") {
            return "";
        } else {
            int start = this.textPos;

            int end;
            for (end = start; end < text.length() && text.substring(end, end + 1).compareTo(separator) != 0; ++end) {
            }

            this.textPos = end + 1;
            return text.substring(start, end);
        }
    }

    /**
     * Key codes: keyUp, keyDown, keyLeft and keyRight are the arrows, -6 and -7 the soft keys. In
     * play, the first matching phase check wins.
     */
    public void keyPressed(int key) {
        switch (this.state) {
            // Any key leaves the title screen.
            case 1:
                this.state = 2;
                return;
            case 4:
            case 5:
            case 6:
                // Help, info and scores close on the right soft key or on code 252.
                if (key == -7 || key == 252) {
                    this.state = 2;
                }
                return;
            case 7:
                if (key == -6) {
                    this.nameEntry.backspace();
                }

                // Every key, including the soft key, also goes to pressKey.
                this.nameEntry.pressKey(key);
                if (key == -7 || key == 252) {
                    // The score goes into the table before returnToMenu zeroes sessionPoints;
                    // state 6 is set afterwards so the updated table shows instead of the menu.
                    this.scores.insert(this.sessionPoints, this.nameEntry.text);
                    this.returnToMenu();
                    this.state = 6;
                }
                return;
            default:
                // Phase 2 reacts to any key: a qualifying total leads to name entry, any other
                // total to the menu.
                if (this.phase == 2) {
                    if (this.scores.qualifies(this.sessionPoints)) {
                        this.nameEntry.clear();
                        this.state = 7;
                    } else {
                        this.returnToMenu();
                        this.state = 2;
                    }

                    return;
                } else {
                    if (this.phase == 3 && (key == -7 || key == 252)) {
                        // Dismissing the intro loads the board images and starts play with the
                        // clock running.
                        this.loadStage(1);
                        this.phase = 0;
                        this.scrollY = 0;
                        return;
                    }

                    if (this.phase == 4 && (key == -7 || key == 252)) {
                        // Levels run from 0 to 4; finishing level 4 ends the game.
                        ++this.level;
                        if (this.level >= 5) {
                            if (this.scores.qualifies(this.sessionPoints)) {
                                this.loadStage(0);
                                this.nameEntry.clear();
                                this.state = 7;
                                return;
                            }

                            this.returnToMenu();
                            this.state = 2;
                            return;
                        }

                        // No return follows: the checks below see phase 3 and reach the key
                        // switch, where action stays 0 and nothing more happens.
                        this.setupLevel();
                    }

                    if (this.phase == 5 && (key == -7 || key == 252)) {
                        if (this.scores.qualifies(this.sessionPoints)) {
                            this.loadStage(0);
                            this.nameEntry.clear();
                            this.state = 7;
                        } else {
                            this.returnToMenu();
                            this.state = 2;
                        }

                        return;
                    }

                    // In play the right soft key or 5 pauses. Because this check comes first, the
                    // menu actions below are reached only from the main menu or the pause overlay.
                    if (this.state == 3 && this.phase == 0 && (key == -7 || key == KEY_NUM5)) {
                        this.phase = 1;
                        return;
                    }

                    switch (key) {
                        case -7:
                        case 252:
                            // navigate(2) on the active menu supplies the action id; it stays 0
                            // when neither menu is active.
                            int action = 0;
                            if (this.state == 2) {
                                action = this.mainMenu.navigate(2);
                            }

                            if (this.phase == 1) {
                                action = this.pauseMenu.navigate(2);
                            }

                            switch (action) {
                                case 2:
                                    this.midlet.quit();
                                    return;
                                case 10:
                                    this.state = 4;
                                    this.scrollOffset = this.screenHeight;
                                    return;
                                case 11:
                                    this.state = 5;
                                    this.scrollOffset = this.screenHeight;
                                    return;
                                case 12:
                                    this.state = 6;
                                    return;
                                case 20:
                                    this.phase = 0;
                                    return;
                                case 21:
                                    this.sessionPoints = 0;
                                    this.returnToMenu();
                                    return;
                                case 50:
                                    this.startGame();
                                    return;
                                case 100:
                                    // sfxPour is stopped before the toggle and replayed afterwards
                                    // only if sound is now on, as feedback. mainMenu.current is
                                    // the entry just chosen, so its label is the one updated.
                                    this.stopSound(0);
                                    if (this.soundOn == 0) {
                                        this.soundOn = 1;
                                    } else {
                                        this.soundOn = 0;
                                    }

                                    if (this.soundOn == 0) {
                                        this.mainMenu.current.label = "Sound:Aus";
                                    } else {
                                        this.mainMenu.current.label = "Sound:An";
                                    }

                                    this.saveProgress();
                                    this.playSound(0);
                                    return;
                                case 110:
                                    if (this.vibrateOn == 0) {
                                        this.vibrateOn = 1;
                                    } else {
                                        this.vibrateOn = 0;
                                    }

                                    if (this.vibrateOn == 0) {
                                        this.mainMenu.current.label = "Vibration:Aus";
                                    } else {
                                        this.mainMenu.current.label = "Vibration:An";
                                    }

                                    this.saveProgress();
                                    // The 150 ms buzz happens only when vibration has just been
                                    // switched on.
                                    this.vibrate(0);
                                    return;
                                default:
                                    return;
                            }
                        case keyRight:
                            // Arrow keys set the held flags in every state, but the player only
                            // moves in play; up and down also step whichever menu is active.
                            this.moveRight = true;
                            return;
                        case keyLeft:
                            this.moveLeft = true;
                            return;
                        case keyDown:
                            this.moveDown = true;
                            if (this.state == 2) {
                                this.mainMenu.navigate(1);
                            }

                            if (this.phase == 1) {
                                this.pauseMenu.navigate(1);
                            }

                            return;
                        case keyUp:
                            this.moveUp = true;
                            if (this.state == 2) {
                                this.mainMenu.navigate(0);
                            }

                            if (this.phase == 1) {
                                this.pauseMenu.navigate(0);
                            }
                        default:
                            return;
                    }
                }
        }
    }

    /**
     * Clears the flag of the released arrow so updatePlayer stops stepping that way. Other keys
     * are ignored, and nothing happens on the title screen.
     */
    public void keyReleased(int key) {
        if (this.state != 1) {
            switch (key) {
                case keyRight:
                    this.moveRight = false;
                    break;
                case keyLeft:
                    this.moveLeft = false;
                    break;
                case keyDown:
                    this.moveDown = false;
                    break;
                case keyUp:
                    this.moveUp = false;
            }

        }
    }

    /**
     * Draws the screen for the current state and phase, then sets frameReady, which releases run()
     * for the next update. While loadingState is set, only the loading screen is drawn.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setFont(this.font);
        if (this.loadingState > 0) {
            g.setColor(153, 153, 170);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(0, 0, 0);
            g.drawString("Lade..", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            this.frameReady = 1;
            return;
        } else {
            switch (this.state) {
                case 1:
                    g.drawImage(this.titleImg, 0, 0, 0);
                    // tick passes 50 after about five seconds.
                    if (this.tick > 50L) {
                        this.drawButtonLabel(g, "OK", true);
                    }
                    break;
                case 2:
                    this.drawMenu(g);
                    break;
                case 3:
                    // Phase 3 shows the intro page and 4 and 5 the result pages; phases 0, 1 and 2
                    // draw the board, which stays visible behind the pause menu and the game-over
                    // text.
                    if (this.phase != 3) {
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        if (this.phase == 4) {
                            this.drawSuccess(g);
                        } else if (this.phase == 5) {
                            this.drawFail(g);
                        } else {
                            this.drawScrolledBoard(g);
                        }
                    } else {
                        this.drawIntro(g);
                    }

                    g.setColor(255, 255, 55);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.phase == 0) {
                        // timeLeft counts 100 ms frames
                        int minutes = (int) (this.timeLeft / 10L / 60L);
                        int seconds = (int) (this.timeLeft / 10L % 60L);
                        String minutePad = minutes < 10 ? "0" : "";
                        String secondPad = seconds < 10 ? "0" : "";
                        // Example: timeLeft 545 is 54 seconds, giving minutes 0 and seconds 54,
                        // shown as 00:54; 900 shows as 01:30.
                        g.drawString(minutePad + minutes + ":" + secondPad + seconds, this.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                        String points = "" + this.sessionPoints;
                        g.drawString(points, 24, this.screenHeight - 14, 0);
                        g.drawImage(this.livesImg, this.screenWidth - 18, this.screenHeight - 19, 0);
                        g.drawString("" + this.lives, this.screenWidth - 28, this.screenHeight - 14, 0);
                        this.hudSprite.posX = 3;
                        this.hudSprite.posY = this.screenHeight - 21;
                        // In level 4 the HUD frame shows the kind to collect next; other levels
                        // always show frame 0.
                        if (this.level == 4) {
                            this.hudSprite.index = this.cycleCount;
                        } else {
                            this.hudSprite.index = 0;
                        }

                        this.hudSprite.draw(g);
                        if (this.goalTimer > 0) {
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            // A random grey from 155 to 254 on each frame makes the banner
                            // flicker. goalTimer is counted down here, once per paint, not in
                            // update().
                            int shade = Math.abs(this.random.nextInt() % 100) + 155;
                            g.setColor(shade, shade, shade);
                            g.drawString("Ziel erreicht", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                            --this.goalTimer;
                            g.setColor(255, 255, 55);
                        }
                    }

                    if (this.phase == 2) {
                        g.setColor(0, 0, 0);
                        // Drawn twice, black one pixel down and right, then yellow, to give a
                        // shadow.
                        g.drawString("Spiel vorbei!", (this.screenWidth >> 1) + 1, (this.screenHeight >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(255, 255, 0);
                        g.drawString("Spiel vorbei!", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }

                    if (this.phase == 1) {
                        this.pauseMenu.draw(g, 1);
                    }
                    break;
                case 4:
                    // The scroll is drawn first and the header image over it, so rows pass beneath
                    // the header.
                    this.drawInfoScroll(g, this.helpLines, this.helpRows);
                    g.setColor(255, 200, 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.helpImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 5:
                    this.drawInfoScroll(g, this.infoLines, this.infoRows);
                    g.setColor(255, 200, 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.infoImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 6:
                    this.drawScores(g);
                    g.setColor(255, 200, 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.scoreImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 7:
                    g.setColor(153, 153, 170);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.drawNameEntry(g);
            }

            this.frameReady = 1;
        }
    }

    public final void drawBlank(Graphics g) {
    }

    public final void drawButtonLabel(Graphics g, String label, boolean right) {
        // Bottom corner over the soft key: right for the right soft key, left otherwise.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 0);
        g.drawString(label, right ? this.screenWidth - 2 : 2, this.screenHeight - 2, Graphics.BOTTOM | (right ? Graphics.RIGHT : Graphics.LEFT));
    }

    /**
     * Shows the current level's intro page inside a 105 by 62 window at (12, 50), scrolled by the
     * scrollY that update() advances.
     */
    public final void drawIntro(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.blankImg, 0, 0, 0);
        g.drawImage(this.introImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
        g.setClip(12, 50, 105, 62);
        g.setColor(0, 0, 0);
        this.drawText(g, this.pageTexts[this.level], this.screenWidth >> 1, 50 - this.scrollY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Keeps the player about 50 px below the top of the screen. Row 2 gives -18, clamped to 0; row
     * 10 gives 110, clamped to 48, the scroll at which 11 rows of 16 px (176 px) end at the bottom
     * of a 128 px screen.
     */
    public final void drawScrolledBoard(Graphics g) {
        int targetScroll = this.playerRow * 16 - 50;
        if (targetScroll > 48) {
            targetScroll = 48;
        }

        if (targetScroll < 0) {
            targetScroll = 0;
        }

        // ease towards the target scroll in 16.16 fixed point, 1/8 of the distance per frame
        int step = targetScroll - this.scrollPos << 16 >> 3;
        // Example from scrollPos 0 towards 48: step is 6 << 16 and scrollPos becomes 6; on the
        // next frame the gap of 42 gives 5.25 px, and scrollPos becomes 11.
        this.scrollPos = (this.scrollPos << 16) + step >> 16;
        this.drawBoard(g, 0, -this.scrollPos);
    }

    /**
     * Header image, then the score table drawn by HighScores in black.
     */
    public final void drawScores(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.blankImg, 0, 0, 0);
        g.drawImage(this.scoreImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0, 0, 0);
        this.scores.draw(g);
    }

    /**
     * Prompt lines, then the name typed so far at (20, 68).
     */
    public final void drawNameEntry(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.blankImg, 0, 0, 0);
        g.drawImage(this.scoreImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0, 0, 0);
        g.drawString("Gib Deinen", 20, 44, 0);
        g.drawString("Namen ein:", 20, 56, 0);
        g.setColor(55, 55, 55);
        this.nameEntry.draw(g, 20, 68);
    }

    /**
     * Draws the board row by row at the given offset: background strips, then for each row its
     * cells, the player if on that row, and after each odd row that lane's cows and sheep. Row
     * order makes anything on a lower row cover what lies above it. It also leaves the player
     * sprite position that updatePlayer's hit tests read.
     */
    public final void drawBoard(Graphics g, int offsetX, int offsetY) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Twelve background copies at 16 px spacing, moving with the scroll.
        for (int i = 0; i < 12; ++i) {
            g.drawImage(this.backgroundImg, offsetX, offsetY + i * 16, 0);
        }

        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 8; ++col) {
                switch (this.cellType[row][col]) {
                    case 1:
                        g.drawImage(this.trackImg, offsetX + col * 16, offsetY + row * 16 - 4, 0);
                        break;
                    case 2:
                        this.glass1Sprite.index = this.cellTimer[row][col] % 2;
                        this.glass1Sprite.posX = offsetX + col * 16;
                        this.glass1Sprite.posY = offsetY + row * 16 - 4;
                        this.glass1Sprite.draw(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    case 3:
                        this.glass2Sprite.index = this.cellTimer[row][col] % 2;
                        this.glass2Sprite.posX = offsetX + col * 16;
                        this.glass2Sprite.posY = offsetY + row * 16 - 4;
                        this.glass2Sprite.draw(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    case 4:
                        this.glass3Sprite.index = this.cellTimer[row][col] % 2;
                        this.glass3Sprite.posX = offsetX + col * 16;
                        this.glass3Sprite.posY = offsetY + row * 16 - 4;
                        this.glass3Sprite.draw(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    case 5:
                        // Frames cycle 0, 1, 2, 1 as the timer grows, since 3 is mapped back to 1.
                        this.glass4Sprite.index = this.cellTimer[row][col] % 4;
                        if (this.glass4Sprite.index == 3) {
                            this.glass4Sprite.index = 1;
                        }

                        this.glass4Sprite.posX = offsetX + col * 16;
                        this.glass4Sprite.posY = offsetY + row * 16 - 4;
                        this.glass4Sprite.draw(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // Pickup frame follows its kind: type 6 uses frame 0, type 9 frame 3.
                        this.milkSprite.index = this.cellType[row][col] - 6;
                        this.milkSprite.posX = offsetX + col * 16 + 4;
                        this.milkSprite.posY = offsetY + row * 16 + 2;
                        this.milkSprite.draw(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    case 10:
                        g.drawImage(this.brokenImg, offsetX + col * 16, offsetY + row * 16 + 4, 0);
                        break;
                    case 11:
                        // (timer + frameCounter) mod 8, halved, gives 0 to 3 with each value held
                        // for two frames; 3 becomes 1, so frames run 0, 1, 2, 1.
                        this.guySprite.index = (int) ((this.cellTimer[row][col] + this.frameCounter) % 8L) >> 1;
                        if (this.guySprite.index == 3) {
                            this.guySprite.index = 1;
                        }

                        this.guySprite.posX = offsetX + col * 16;
                        this.guySprite.posY = offsetY + row * 16 - 10;
                        this.guySprite.draw(g);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }

            if (this.playerRow == row) {
                // Standing frames by facing: 11 left, 10 right, 1 up, 0 down.
                switch (this.moveDir) {
                    case 0:
                        this.playerSprite.index = 11;
                        break;
                    case 1:
                        this.playerSprite.index = 10;
                        break;
                    case 2:
                        this.playerSprite.index = 1;
                        break;
                    case 3:
                        this.playerSprite.index = 0;
                }

                // The sprite sits 6 px left of and 12 px above the corner of its cell.
                this.playerSprite.posX = this.playerCol * 16 - 6;
                this.playerSprite.posY = offsetY + this.playerRow * 16 - 12;
                if (this.moveMode == 1) {
                    // interpolate between the current and the target cell in 16.16 fixed point
                    int dx = (this.targetCol - this.playerCol) * 16 << 16;
                    // Share of the 16 px step by moveTimer: 3 gives a quarter (4 px), 2 gives 8
                    // px, 1 gives 12 px, 0 the full 16. Shifting left by 16 first keeps the
                    // division by 4 exact.
                    dx = dx / 4 * (4 - this.moveTimer);
                    this.playerSprite.posX += dx >> 16;
                    int dy = (this.targetRow - this.playerRow) * 16 << 16;
                    dy = dy / 4 * (4 - this.moveTimer);
                    this.playerSprite.posY += dy >> 16;
                    switch (this.moveDir) {
                        case 0:
                            this.playerSprite.index = 8;
                            break;
                        case 1:
                            this.playerSprite.index = 6;
                            break;
                        case 2:
                            this.playerSprite.index = 4;
                            break;
                        case 3:
                            this.playerSprite.index = 2;
                    }

                    // Walking frames alternate with frameCounter: the base frame on odd counts,
                    // base + 1 on even ones.
                    if (this.frameCounter % 2L == 0L) {
                        ++this.playerSprite.index;
                    }
                }

                if (this.moveMode == 2) {
                    // Life-loss frames 12 to 15 as moveTimer falls: 16 to 13 give 12, 12 to 9 give
                    // 13, and 4 to 1 give 15.
                    this.playerSprite.index = 12 + (16 - this.moveTimer >> 2);
                }

                // A rider is drawn as part of rideSprite with the sheep, so the player sprite is
                // skipped while moveMode is 3.
                if (this.moveMode < 3) {
                    this.playerSprite.draw(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }

            // Odd rows are lane rows; (row - 1) >> 1 turns rows 1, 3, 5, 7 and 9 into lanes 0 to
            // 4.
            if ((row - 1) % 2 == 0) {
                for (int slot = 0; slot < 5; ++slot) {
                    if (this.cowX[slot][row - 1 >> 1] != -1000) {
                        this.cowSprite.posX = offsetX + this.cowX[slot][row - 1 >> 1];
                        this.cowSprite.posY = offsetY + row * 16 - 8;
                        // Adding slot staggers the walk cycle between cows in a lane; frames go 0,
                        // 1, 2, 1, and lanes with direction -1 use frames 3 to 5.
                        this.cowSprite.index = ((int) this.frameCounter + slot) % 4;
                        if (this.cowSprite.index == 3) {
                            this.cowSprite.index = 1;
                        }

                        if (this.laneDirection[row - 1 >> 1] == -1) {
                            this.cowSprite.index += 3;
                        }

                        this.cowSprite.draw(g);
                    }

                    if (this.sheepX[slot][row - 1 >> 1] != -1000) {
                        // The ridden sheep is drawn 24 px higher with rideSprite, three frames per
                        // direction; other sheep use sheepSprite's two frames whatever their
                        // direction.
                        if (this.moveMode == 3 && slot == this.ridingSlot && row - 1 >> 1 == this.ridingLane) {
                            this.rideSprite.posX = offsetX + this.sheepX[slot][row - 1 >> 1];
                            this.rideSprite.posY = offsetY + row * 16 - 26;
                            this.rideSprite.index = ((int) this.frameCounter + slot) % 3;
                            if (this.laneDirection[row - 1 >> 1] == -1) {
                                this.rideSprite.index += 3;
                            }

                            this.rideSprite.draw(g);
                        } else {
                            this.sheepSprite.posX = offsetX + this.sheepX[slot][row - 1 >> 1];
                            this.sheepSprite.posY = offsetY + row * 16 - 2;
                            this.sheepSprite.index = ((int) this.frameCounter + slot) % 2;
                            this.sheepSprite.draw(g);
                        }
                    }
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        }

    }

    /**
     * Fail page, laid out and scrolled like drawIntro.
     */
    public final void drawFail(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.blankImg, 0, 0, 0);
        g.drawImage(this.introImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
        g.setClip(12, 50, 105, 62);
        g.setColor(0, 0, 0);
        this.drawText(g, "Das war nix!^Das üben^wir noch mal!", this.screenWidth >> 1, 50 - this.scrollY, Graphics.TOP | Graphics.HCENTER);
    }

    public final void drawMenu(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.menuImg, 0, 0, 0);
        this.mainMenu.draw(g, 0);
    }

    /**
     * Draws the help or info rows at lineHeight spacing inside a 110 by 67 window at (9, 51), then
     * moves them 3 px up. Once the last row has passed (16 rows of 12 px: below -192) the list
     * restarts from the bottom at screenHeight. The speed follows paint frequency rather than
     * update().
     */
    public final void drawInfoScroll(Graphics g, String[][] lines, int rows) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.blankImg, 0, 0, 0);
        g.setClip(9, 51, 110, 67);

        for (int i = 0; i < rows; ++i) {
            String style = lines[i][0];
            // Styles are compared by reference, which matches here because the table entries and
            // these tests are the same string literals.
            if (style == "1") {
                g.setColor(55, 55, 0);
            }

            if (style == "2") {
                g.setColor(30, 30, 30);
            }

            if (style == "3") {
                g.setColor(55, 55, 55);
            }

            String text = lines[i][1];
            int y = i * this.lineHeight + this.scrollOffset;
            g.drawString(text, this.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }

        this.scrollOffset -= 3;
        if (this.scrollOffset < -rows * this.lineHeight) {
            this.scrollOffset = this.screenHeight;
        }

    }

    public final void drawSuccess(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.blankImg, 0, 0, 0);
        g.drawImage(this.introImg, this.screenWidth >> 1, 28, Graphics.TOP | Graphics.HCENTER);
        g.setClip(12, 50, 105, 62);
        g.setColor(0, 0, 0);
        // Level 4 gets the final page; earlier levels get the per-level win text.
        if (this.level != 4) {
            this.drawText(g, "Aus is!^Und du hast^gewonnen!", this.screenWidth >> 1, 50 - this.scrollY, Graphics.TOP | Graphics.HCENTER);
        } else {
            this.drawText(g, "Du hast^alles geschafft!^Aber nun ab^auf die Wiesn!", this.screenWidth >> 1, 50 - this.scrollY, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Game loop: one update, one repaint, a wait for paint, then sleep for the rest of 100 ms. It
     * ends once either the MIDlet's or this canvas's running flag is cleared, and then tells the
     * platform the MIDlet is finished.
     */
    public final void run() {
        while (this.midlet.running && this.running != 0) {
            this.elapsedMs = this.lastFrameStart;
            this.lastFrameStart = System.currentTimeMillis();
            this.frameReady = 0;
            // While loadStage runs, frames are still painted but the game does not advance.
            if (this.loadingState == 0) {
                this.update();
            }

            this.repaint();
            this.serviceRepaints();

            // wait until paint() has finished the frame
            while (this.frameReady == 0) {
                Thread.yield();
            }

            try {
                this.elapsedMs = System.currentTimeMillis() - this.lastFrameStart;
                // Pads each frame to 100 ms, so one update is a tenth of a second. A 30 ms frame
                // sleeps 70 ms, a 0 ms frame the full 100 ms; frames of 100 ms or more do not sleep.
                if (this.elapsedMs >= 0L && this.elapsedMs < this.frameCap) {
                    Thread.sleep(this.frameCap - this.elapsedMs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.midlet.notifyDestroyed();
        this.midlet.destroyApp(true);
    }
}
