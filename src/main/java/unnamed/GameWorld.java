/*
 * Runs one stage of play on a 240×320 canvas. A stage loads in small steps across ticks. After
 * that, each refresh call advances a screen-mode state machine that runs two integer scripts,
 * moves the player and the actors over a tile map, resolves hits and pickups, and rebuilds a
 * y-ordered draw queue that paint later walks. Map tiles are pre-rendered into an off-screen
 * buffer that is drawn twice side by side and patched one column at a time as the camera scrolls.
 * The field loadStep is shared by loading and by the band and curtain transitions of modes 7 to
 * 10, and screenMode decides both what refresh updates and what paint draws. Sub-screens receive
 * key presses in modes 2, 4, 5 and 13 and paint calls in modes 4, 5 and 13.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏世界 - 处理单局游戏流程和地图系统
 * 地图滚动处理,玩家/敌人移动控制
 */
public final class GameWorld extends BaseCanvas implements Screen {

    /**
     * Number of map columns the follow-mode camera may scroll left of the column saved when follow
     * mode began; it is copied into scrollMargin.
     */
    private static final int VIEW_MARGIN = 20;
    /**
     * Starting value of cooldown in startShake; refresh lowers it by one per call, giving yOffset
     * 5, -3, 0 and 1 in turn and then 0.
     */
    private static final int SHAKE_TICKS = 4;
    /**
     * Screen point where pkSprite is placed at construction; drawMap moves it to each hit
     * afterwards.
     */
    private static final int MAGIC_EFFECT_ANCHOR_X = 120;
    private static final int MAGIC_EFFECT_ANCHOR_Y = 160;
    private static final int HUD_ANCHOR_X = 0;
    private static final int HUD_ANCHOR_Y = 320;
    /**
     * Initial menuSize, so nextMenuItem and prevMenuItem keep the cursor within 0 to 4.
     */
    private static final int MENU_ENTRY_COUNT = 5;
    /**
     * Starting hitBoxX and hitBoxY, the origin from which drawMap offsets the combo counter image
     * and digits.
     */
    private static final int HIT_BOX_X = 120;
    private static final int HIT_BOX_Y = 80;

    // 当前加载进度
    private int loadStep = 0;

    // 当前状态处理器
    private Screen subScene;

    /**
     * Shared by all instances and fetched once in the static block below.
     */
    private static Font font;
    /**
     * Actors spawned by the fixed script. Each new one is inserted at index 0 and raises
     * spawnedCount, and updateWorld only updates indices from spawnedCount upward. A fresh spawn
     * is therefore neither updated nor drawn until a -9 opcode lowers spawnedCount.
     */
    private Vector fieldObjects;
    /**
     * Actors spawned by the story script's -3 opcode. Each one is inserted at index 0, so the
     * index used by opcode -15 counts back from the most recent spawn: after spawning A and then
     * B, B is 0 and A is 1.
     */
    private Vector sideObjects;
    /**
     * NPC displays created by the fixed script's -14 opcode, newest at index 0; updateWorld
     * records which one the player's box overlaps.
     */
    private Vector npcs;
    /**
     * Rebuilt on every updateWorld call and kept in ascending order of each entry's b, so drawMap
     * paints lower b values first and later entries overlap them.
     */
    private Vector drawQueue;
    /**
     * Scratch entry: addDrawEntry inserts whatever this field holds, so each caller fills it just
     * before the call.
     */
    private DrawEntry drawEntry = null;

    //地图移动数据 [x,y]
    private int[] cameraPos = new int[2];
    /**
     * Position-to-column shift: a position's column is position >> 2, so four position units make
     * one column.
     */
    private byte shiftX = 2;
    /**
     * Position-to-row shift: a row is position >> 3, eight units per row.
     */
    private byte shiftY = 3;
    /**
     * While true, moveCamera limits scrolling to columns between savedCameraX minus scrollMargin
     * and savedCameraX.
     */
    private boolean followMode = false;
    private boolean unusedFlag = false;
    /**
     * Screen x at which the camera position lands; loadMap sets it to 128, and every map-to-screen
     * conversion starts from it.
     */
    private int originX;
    /**
     * Set by loadMap to 320 plus one tile height; it is the vertical counterpart of originX in the
     * screen conversions.
     */
    private int originY;
    /**
     * cameraPos[0] as captured by setFollowMode(true); it is the reference for the follow-mode
     * scroll limits.
     */
    private int savedCameraX = 0;
    private int scrollMargin = VIEW_MARGIN;
    private int viewHalfW;              // 屏幕视野宽度, 除以2
    private int viewHalfH;              // 屏幕视野高度

    //地图数据
    private TileMap tileMap;
    /**
     * Off-screen image 2*viewHalfW tiles wide and viewHalfH tiles tall. drawMap draws it twice,
     * one copy right after the other, and scrollCamera overwrites single columns, so the pair acts
     * as a horizontally wrapping buffer.
     */
    private Image mapBuffer = null;
    private Graphics mapGraphics = null;
    private int scrollPixelX = 0;       // 累计X方向滚动像素
    private int scrollPixelY = 0;
    /**
     * Camera position when the buffer was built. drawTileAt, drawTileRight and drawTileLeft place
     * tiles relative to these values, not to the live cameraPos.
     */
    private int renderCameraX = 0;
    private int renderCameraY = 0;
    /**
     * Column boundary count that scrollCamera has already handled; it is compared with
     * scrollPixelX >> 2 to decide when a new column must be drawn.
     */
    private int tileOffset = 0;
    private Image tileset;          //地图瓦片
    /**
     * Loaded only for stage 1; drawMap places it on each visible cell whose e[1] value is 0.
     */
    private AnimSprite fireSprite;

    //按键方向状态
    public int[] keyState = new int[2];

    public GameState player;
    private AnimSprite playerSprite = null;  //玩家精灵
    private AnimSprite hudSprite = null;
    private AnimSprite magicSprite3 = null;
    private AnimSprite magicSprite4 = null;
    private AnimSprite magicSprite1 = null;
    private AnimSprite magicSprite2 = null;
    private AnimSprite levelUpSprite = null;
    private AnimSprite lightSprite = null;
    /**
     * These six flags are set by castSpell and cleared by drawMap when the matching effect sprite
     * reaches its last frame. While a flag is set, tryAttack tests every updated actor against
     * that sprite.
     */
    private boolean magic1Active = false;
    private boolean magic2Active = false;
    private boolean magic3Active = false;
    private boolean magic4Active = false;
    private boolean magic5Active = false;
    private boolean magic6Active = false;
    /**
     * Set by showLevelUp and cleared by drawMap after the level-up sprite's last frame.
     */
    private boolean levelUpActive = false;
    private Image headImage1;
    private Image headImage2;
    private Image headImage5;
    private boolean flagAd = false;
    private AnimSprite spareSprite0 = null;
    private AnimSprite headSprite1 = null;
    private AnimSprite headSprite2 = null;
    private AnimSprite spareSprite1 = null;
    private AnimSprite spareSprite2 = null;
    private AnimSprite headSprite5 = null;
    private AnimSprite spareSprite3 = null;
    private AnimSprite spareSprite4 = null;
    private AnimSprite spareSprite5 = null;
    private AnimSprite spareSprite6 = null;
    private AnimSprite spareSprite7 = null;
    private AnimSprite spareSprite8 = null;
    private AnimSprite actorSprite0 = null;
    private AnimSprite actorSprite1 = null;
    private AnimSprite actorSprite2 = null;
    private AnimSprite actorSprite3 = null;
    private AnimSprite actorSprite4 = null;
    private AnimSprite actorSprite5 = null;
    private AnimSprite actorSprite6 = null;
    private AnimSprite actorSprite7 = null;
    private AnimSprite actorSprite8 = null;
    private AnimSprite actorSprite9 = null;
    private AnimSprite spareSprite9 = null;
    private AnimSprite spareSprite10 = null;
    private Image actorImage0;
    private Image actorImage1;
    private Image actorImage2;
    private Image actorImage3;
    private Image actorImage4;
    private Image actorImage5;
    private Image actorImage6;
    private Image actorImage7;
    private Image actorImage8;
    private Image actorImage9;
    private Image npcImage0;
    private Image npcImage1;
    private Image npcImage2;
    private Image npcImage3;
    private Image npcImage4;
    private Image dialogImage;
    private Image dialogNameImage;
    private Image tellImage;
    // 消息
    private int statusMessageTimer = 0;
    /**
     * Toast texts indexed by showToast's type. Index 2 is a prefix that showToast joins with its
     * extra text, and index 0 is empty.
     */
    private String[] messages =
            {"", "背包已满", "获得 ", "金钱不足", "存储成功", "读取成功", "状态回复",
             "生命回复", "魔法回复", "行动力不足", "没有物品", "任务完成", "无法设置", "设置成功", "物品丢弃",
             "没有物品"};
    private String statusMessage = "";  //显示消息

    public Game game;

    // 脚本数据
    private int[] fixedScript = null;  // 固定脚本
    private int[] script = null;       // 剧情脚本
    private int scriptWait = 0;        // 延迟等待计数器
    /**
     * Index of the next fixedScript value to read; refresh mode 2 resumes from here on each pass.
     */
    private int fixedScriptPos = 0;
    /**
     * Index of the next story-script value; each runTaskScript call executes one opcode from here
     * and stores where the next one starts.
     */
    private int scriptPos = 0;
    /**
     * Cleared by opcode -2, after which refresh mode 2 stops feeding the story script.
     */
    private boolean scriptRunning = true;
    /**
     * Column gate for the fixed script, set by that script's -1 opcode.
     */
    private int triggerX;         // 条件触发坐标
    /**
     * Column gate for the story script, set by that script's -1 opcode.
     */
    private int triggerX2;
    /**
     * Row gate shared by both scripts; whichever -1 opcode ran last sets it.
     */
    private int triggerY;

    /**
     * Counts type-9 actors spawned into sideObjects.
     */
    private int rangedCount = 0;
    /**
     * Number of leading fieldObjects that updateWorld skips. Each field spawn raises it, and the
     * -9 opcode overwrites it.
     */
    private int spawnedCount = 0;
    /**
     * Field actors with m() 8 that found no pending spellCountA during the last updateWorld,
     * recounted from 0 each update. Refresh mode 2 adds this and idleCountB to spawnedCount when
     * deciding whether the fixed script may continue.
     */
    private int idleCountA = 0;
    /**
     * Same count for m() 7 actors that found no pending spellCountB.
     */
    private int idleCountB = 0;
    /**
     * Pending wake-ups from opcode -12; each m() 8 actor that drawObject meets consumes one and
     * gets i(2).
     */
    private int spellCountA = 0;
    /**
     * Raised when the player's box touches an m() 7 actor; consumed the same way by m() 7 actors.
     */
    private int spellCountB = 0;

    /**
     * Values shown by the enemy head bar and set by showComboHit. The number is drawn as digits,
     * and the bar length is barValue out of barMax scaled to 40 pixels.
     */
    private int numberValue = 0;
    private int barValue = 0;
    private int barMax = 0;

    private Image headEnemyLeft = null;
    private Image headEnemyCenter = null;
    private Image headEnemyRight = null;
    private Image headEnemyImage = null;
    private AnimSprite headEnemySprite = null; // 血量条
    /**
     * Dialog tokens from readLines; opcode -11 selects a span of them.
     */
    private String[] dialogLines = null;
    private String dialogLine = null;
    /**
     * Index of the first line of the current dialog span.
     */
    private int dialogIndex = 0;
    private int dialogLimit = 5;
    /**
     * Distance of the shown line from dialogIndex; keyPressed advances it one line per press.
     */
    private int dialogOffset = 0;
    private Image numberImage;
    private Image faceImage;
    private AnimSprite faceSprite;
    private Image statusBarImage;
    private Image pkImage;
    private Vector effectItems = null;
    private Image skyImage = null;     // 天空
    private AnimSprite spareSkySprite = null;
    private AnimSprite skySprite = null;
    /**
     * Set by opcode -24. Any nonzero value sends the end of mode 8 to mode 11 instead of mode 2,
     * and the value 2 also makes drawMap draw skySprite.
     */
    private int endingFlag = 0;

    private Image headDialogA;
    private Image headDialogB;
    private Image headDialogC;

    /**
     * drawTileAt takes column 1 of an animatedTiles row when this is above 10, and column 2
     * otherwise.
     */
    private int mapFlip = 10;
    /**
     * Selects both the refresh behaviour and the paint layout; it is assigned in setScreenMode.
     */
    private int screenMode = 0;        //系统状态
    private boolean dialogActive = false;  // 对话框显示
    /**
     * The mode (1, 2 or 3) that was active before the last switch away from one of those modes.
     */
    public int previousMode = 0;      // 系统状态-保存之前

    /**
     * Set when loading finishes; mode 10 waits for it before entering mode 2, and clears it so
     * this happens once per load.
     */
    private boolean introPending = false;
    private boolean darkScreen = false;     // 画面变黒
    /**
     * While effectAnimA is on, drawObject moves active actors with m() 0 to i(11), and when it is
     * off, actors at 11 go back to 0. effectAnimB does the same with 12. Refresh mode 2 turns both
     * off while the player's state is 0.
     */
    private boolean effectAnimA = false;
    private boolean effectAnimB = false;

    private Random random;
    private AnimSprite propSprite;
    private Image propImage;
    private Vector dropItems;          // 道具
    private Image loadImage;
    private Image lostImage;
    private Image continueImage;
    private Image backImage;
    /**
     * drawMap blacks out the screen and lowers this by one per frame; refresh runs garbage
     * collection on the tick when it reads 1.
     */
    private int flashTimer = 0;        // 闪屏计数
    /**
     * Shake counter started by startShake; refresh maps 4, 3, 2 and 1 to yOffset 5, -3, 0 and 1.
     */
    private int cooldown = 0;
    /**
     * Vertical screen offset added to the map, actor, NPC and drop positions so the whole view
     * shakes.
     */
    private int yOffset = 0;
    private int menuCursor = 0;         // 菜单光标位置
    private int menuSize = MENU_ENTRY_COUNT;
    private AnimSprite pkSprite;
    private AnimSprite pk1Sprite;
    /**
     * Set by rollCritical on a critical roll; drawMap plays pk1Sprite once and then clears it.
     */
    private boolean critActive = false;
    private Image playerImage;
    /**
     * Hits counted by showComboHit. drawMap shows the counter when this is above 1, and
     * updateWorld resets it once hitTimer runs out.
     */
    private int comboCount = 0;
    /**
     * showComboHit resets this to 20 on every hit. updateWorld lowers it once per update and
     * zeroes comboCount when it reaches 0, so hits more than 20 updates apart start a new combo.
     * It also gates the enemy head bar.
     */
    private int hitTimer = 0;
    private int hitBoxX = HIT_BOX_X;
    private int hitBoxY = HIT_BOX_Y;
    private Image hitsImage;           //hits
    private Image hitsNumberImage;     //hits-number
    private Image hitsNumberImageB;    //hits-number
    private Image statIcon;
    private Image keyStarImage;        //*
    private Image keyPoundImage;       //#
    private Image keyImage0;
    private Image keyImage1;
    private Image keyImage2;

    private Image numberImage2;
    private Image gateImage;           // 传送门图片
    private AnimSprite gateSprite;     // 传送门动画
    /**
     * Set in position units by loadMap's scan for e[1] cells equal to 8; drawMap places gateSprite
     * from it.
     */
    private int[] triggerCell = new int[2]; // 传送门位置
    public Image statIconSmall;

    private int tileWidth = 0;
    private int tileHeight = 0;
    private int mapDrawX = 0;
    private int mapDrawY = 0;
    /**
     * Is 0 while renderMapBuffer fills the buffer and 1 afterwards; when it is 1, drawTileAt
     * shifts tiles left by one extra buffer width.
     */
    private int renderColumn = 0;

    static {
        // Font.getFont(0, 0, 0) asks MIDP for the system face, plain style and medium size.
        font = Font.getFont(0, 0, 0);
        font.stringWidth("中");
        font.getHeight();
    }

    /**
     * Loads the images and sprites shared by all stages and creates the player. It then calls
     * loadStage once, which only moves loadStep from 0 to 1. The actual stage loading happens
     * later in refresh, while screenMode is still 0. The vectors are created before that call
     * because later load steps clear them.
     */
    public GameWorld(Game controller) {
        //  按键
        keyStarImage = BaseCanvas.a("/image_face_key_star.png");
        keyPoundImage = BaseCanvas.a("/image_face_key_pund.png");
        keyImage0 = BaseCanvas.a("/image_face_key_0.png");
        keyImage1 = BaseCanvas.a("/image_face_key_1.png");
        keyImage2 = BaseCanvas.a("/image_face_key_2.png");
        numberImage2 = BaseCanvas.a("/number.png");
        // 传送门
        gateImage = BaseCanvas.a("/gate.png");
        gateSprite = BaseCanvas.a("/gate.sprite", this.gateImage, true);
        statIcon = BaseCanvas.a("/face_int1.png");
        tellImage = BaseCanvas.a("/tell.png");
        statIconSmall = BaseCanvas.a("/face_int_s.png");
        // 攻击效果
        pkImage = BaseCanvas.a("/effect/pk.png");
        pkSprite = BaseCanvas.a("/effect/pk.sprite", this.pkImage, true);
        pk1Sprite = BaseCanvas.a("/effect/pk1.sprite", "/effect/pk1.png", true);
        // Initial placement only; drawMap repositions pkSprite at each hit before drawing it.
        pkSprite.a(MAGIC_EFFECT_ANCHOR_X, MAGIC_EFFECT_ANCHOR_Y);
        lightSprite = BaseCanvas.a("/effect/pk_befire_belight.sprite", "/effect/pk_befire_belight.png", true);
        this.game = controller;
        this.random = new Random();
        this.effectItems = new Vector();
        new Vector();
        dialogImage = BaseCanvas.a("/image_dialog.png");
        dialogNameImage = BaseCanvas.a("/image_dialog_n.png");
        numberImage = BaseCanvas.a("/ui_123.png");
        statusBarImage = BaseCanvas.a("/ui_3.png");
        this.faceImage = BaseCanvas.a("/ui_face.png");
        this.faceSprite = BaseCanvas.a("/ui_face.sprite", this.faceImage, true);
        this.faceSprite.a(HUD_ANCHOR_X, HUD_ANCHOR_Y);
        playerImage = BaseCanvas.a("/man/manme.png");
        playerSprite = new AnimSprite("/man/manme.sprite", this.playerImage);
        hudSprite = new AnimSprite("/man/manme1.sprite", "/man/manme1.png");
        magicSprite1 = new AnimSprite("/effect/magic_1.sprite", "/effect/magic_1.png");
        magicSprite2 = new AnimSprite("/effect/magic_2.sprite", "/effect/magic_2.png");
        magicSprite3 = new AnimSprite("/effect/magic_3_5.sprite", "/effect/magic_3_5.png");
        magicSprite4 = new AnimSprite("/effect/magic_4_6.sprite", "/effect/magic_4_6.png");
        levelUpSprite = new AnimSprite("/effect/levelup.sprite", "/effect/levelup.png");
        player = new GameState((byte) -1, this);
        headEnemyLeft = BaseCanvas.a("/head_enemy/image_head_enemy_left.png");
        headEnemyCenter = BaseCanvas.a("/head_enemy/image_head_enemy_.png");
        headEnemyRight = BaseCanvas.a("/head_enemy/image_head_enemy_right.png");
        headEnemyImage = BaseCanvas.a("/head_enemy/image_head_enemy.png");
        headEnemySprite = BaseCanvas.a("/head_enemy/image_head_enemy.sprite", headEnemyImage, true);
        dropItems = new Vector();
        fieldObjects = new Vector();
        sideObjects = new Vector();
        npcs = new Vector();
        drawQueue = new Vector();
        // With loadStep at 0, this call only advances it to 1; no load step runs yet.
        this.loadStage(controller.stage);
        loadImage = BaseCanvas.a("/imageLoad.png");
        propImage = BaseCanvas.a("/prop.png");
        propSprite = BaseCanvas.a("/prop.sprite", this.propImage, true);
        player.switchMode((byte) 0);
        // 死亡画面
        lostImage = BaseCanvas.a("/imageLost.png");
        continueImage = BaseCanvas.a("/imageContinu.png");
        backImage = BaseCanvas.a("/imageBack.png");
        hitsImage = BaseCanvas.a("/image_hits.png");
        hitsNumberImage = BaseCanvas.a("/image_hits_number.png");
        hitsNumberImageB = BaseCanvas.a("/image_hits_number_b.png");
        // 对话头像
        headDialogA = BaseCanvas.a("/head_dialog/t_1.png");
        BaseCanvas.a("/head_dialog/t_2.png");
        headDialogB = BaseCanvas.a("/head_dialog/t_3.png");
        headDialogC = BaseCanvas.a("/head_dialog/t_4.png");
    }

    // 分步加载关卡, 每次调用推进一步
    private void loadStage(int stage) {
        // Loading ends by setting loadImage to null, so it is read again here at the start of the
        // next load.
        if (this.loadImage == null) {
            this.loadImage = BaseCanvas.a("/imageLoad.png");
        }
        // Each call advances one step and acts only on a few values. Step 20 resets per-stage
        // state, 25 reads scripts and the map, 30 loads actor images, 23, 28 and 33 collect
        // garbage, and 50 ends the load. Refresh calls this once per tick in mode 0, so a load
        // from 0 takes 50 ticks, and paint's bar grows 2 pixels per step.
        this.loadStep++;

        // showComboHit raises comboCount and sets hitTimer, so the comboCount and hitTimer resets
        // further down must stay after it. The call leaves barMax at 10 and the shown bar and
        // number values at 0.
        if (this.loadStep == 20) {
            player.c((byte) 0);
            this.dropItems.removeAllElements();
            this.fieldObjects.removeAllElements();
            this.sideObjects.removeAllElements();
            this.npcs.removeAllElements();
            this.drawQueue.removeAllElements();
            this.effectItems.removeAllElements();
            this.tileMap = null;
            this.dialogLines = null;
            this.fixedScript = null;
            this.script = null;
            this.fixedScriptPos = 0;
            this.scriptPos = 0;
            this.scriptRunning = true;
            this.triggerX = 0;
            this.triggerX2 = 0;
            this.triggerY = 0;
            this.spawnedCount = 0;
            this.rangedCount = 0;
            this.idleCountA = 0;
            this.idleCountB = 0;
            this.spellCountA = 0;
            this.spellCountB = 0;
            this.dialogIndex = 0;
            this.dialogLimit = 5;
            this.dialogOffset = 0;
            this.showComboHit(0, 0, 10, 0);
            player.i(0);
            this.keyState[0] = 0;
            this.keyState[1] = 0;
            this.comboCount = 0;
            this.hitTimer = 0;
            this.endingFlag = 0;
        } else if (this.loadStep == 23) {
            System.gc();
        } else if (this.loadStep == 25) {
            // 舞台数据读取
            switch (stage) {
                // Each stage's fixed script comes from script<stage>_0. Game.getStory(0) decides
                // whether a story script and its dialog are loaded as well. When no value matches,
                // script stays null, and refresh mode 3 then falls back to mode 2.
                case 0:
                    this.fixedScript = this.readIntList("/script/script0_0.txt");
                    if (Game.getStory(0) == 1) {
                        this.script = this.readIntList("/script/script0_1.txt");
                        this.dialogLines = this.readLines("/script/dialog0_1.txt");
                    } else if (Game.getStory(0) == 3) {
                        this.script = this.readIntList("/script/script0_2.txt");
                        this.dialogLines = this.readLines("/script/dialog0_2.txt");
                    } else if (Game.getStory(0) == 4) {
                        // Counts item 58: for slots whose first value is 58 the loop adds the
                        // slot's second value, and it stops as soon as the total reaches 5.
                        // Example: slots of item 58 holding 2 and 3 stop the loop at the second
                        // slot with a count of 5.
                        int count = 0;
                        for (int i = 0; i < player.inventory.length && (player.inventory[i][0] != 58 || (count += player.inventory[i][1]) < 5); i++) {
                        }
                        if (count >= 5) {
                            // Calls removeItem for up to five slots that hold item 58 with a
                            // positive second value, stopping after the fifth call.
                            int remaining = 5;
                            this.script = this.readIntList("/script/script0_3.txt");
                            this.dialogLines = this.readLines("/script/dialog0_3.txt");
                            // 扣除5个物品58
                            for (int i = 0; i < player.inventory.length; i++) {
                                if (player.inventory[i][0] == 58 && player.inventory[i][1] > 0) {
                                    remaining--;
                                    player.removeItem(i);
                                    if (remaining == 0) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Without five of item 58, only the fixed script is read and no story
                            // script is set for this visit.
                            this.fixedScript = this.readIntList("/script/script0_0.txt");
                        }
                    } else if (Game.getStory(0) == 6) {
                        this.script = this.readIntList("/script/script0_4.txt");
                        this.dialogLines = this.readLines("/script/dialog0_4.txt");
                    }
                    // The second argument is the tileset prefix; loadMap appends ".png" to it.
                    this.loadMap("/script/map0", "/script/map" + 0);
                    break;
                case 1:
                    this.fixedScript = this.readIntList("/script/script1_0.txt");
                    if (Game.getStory(0) == 0) {
                        this.script = this.readIntList("/script/script1_1.txt");
                        this.dialogLines = this.readLines("/script/dialog1_1.txt");
                    }
                    this.loadMap("/script/map1", "/script/map" + 1);
                    // Only stage 1 loads the fire sprite, and drawMap draws it only on that stage.
                    this.fireSprite = BaseCanvas.a("/script/map/map_fire.sprite", "/script/map/map_fire.png", true);
                    break;
                case 2:
                    this.fixedScript = this.readIntList("/script/script2_0.txt");
                    if (Game.getStory(0) == 2) {
                        this.script = this.readIntList("/script/script2_1.txt");
                        this.dialogLines = this.readLines("/script/dialog2_1.txt");
                        // The sky sprite is drawn by drawMap when opcode -24 sets endingFlag to 2.
                        this.skyImage = BaseCanvas.a("/script/sky_2.png");
                        this.skySprite = BaseCanvas.a("/script/sky_2.sprite", this.skyImage, true);
                    }
                    this.loadMap("/script/map2", "/script/map" + 2);
                    break;
                case 3:
                    this.fixedScript = this.readIntList("/script/script3_0.txt");
                    if (Game.getStory(0) == 4) {
                        this.script = this.readIntList("/script/script3_1.txt");
                        this.dialogLines = this.readLines("/script/dialog3_1.txt");
                    }
                    this.loadMap("/script/map3", "/script/map" + 3);
                    break;
                case 4:
                    this.fixedScript = this.readIntList("/script/script4_0.txt");
                    if (Game.getStory(0) == 5) {
                        this.script = this.readIntList("/script/script4_1.txt");
                        this.dialogLines = this.readLines("/script/dialog4_1.txt");
                    }
                    this.loadMap("/script/map4", "/script/map" + 4);
                    break;
                case 5:
                    this.fixedScript = this.readIntList("/script/script5_0.txt");
                    if (Game.getStory(0) == 7) {
                        this.script = this.readIntList("/script/script5_1.txt");
                        this.dialogLines = this.readLines("/script/dialog5_1.txt");
                    }
                    this.loadMap("/script/map5", "/script/map" + 5);
                    break;
            }
        } else if (this.loadStep == 28) {
            System.gc();
        } else if (this.loadStep == 30) {
            // Step 30 loads only the actor images that this stage and story can spawn; e7 and e8
            // are loaded for every stage. spawnActor reads these fields when it builds each
            // actor's sprite.
            this.actorImage7 = BaseCanvas.a("/man/e7.png");
            this.actorImage8 = BaseCanvas.a("/man/e8.png");
            switch (stage) {
                case 0:
                    switch (Game.getStory(stage)) {
                        case 1:
                            this.actorImage9 = BaseCanvas.a("/man/e9.png");
                            break;
                        case 3:
                        case 4:
                        case 6:
                            this.actorImage6 = BaseCanvas.a("/man/e6.png");
                            this.actorImage9 = BaseCanvas.a("/man/e9.png");
                            break;
                    }
                    this.npcImage0 = BaseCanvas.a("/man/npc1_0.png");
                    this.npcImage1 = BaseCanvas.a("/man/npc1_1.png");
                    this.npcImage2 = BaseCanvas.a("/man/npc1_2.png");
                    this.npcImage3 = BaseCanvas.a("/man/npc1_3.png");
                    this.npcImage4 = BaseCanvas.a("/man/npc1_4.png");
                    break;
                case 1:
                    if (Game.getStory(0) == 0) {
                        this.actorImage2 = BaseCanvas.a("/man/e2.png");
                        this.headImage2 = BaseCanvas.a("/man/eh2.png");
                        this.headSprite2 = BaseCanvas.a("/man/eh2.sprite", this.headImage2, true);
                        this.actorImage9 = BaseCanvas.a("/man/e9.png");
                    }
                    this.actorImage0 = BaseCanvas.a("/man/e0.png");
                    this.actorImage1 = BaseCanvas.a("/man/e1.png");
                    this.headImage1 = BaseCanvas.a("/man/eh1.png");
                    this.headSprite1 = BaseCanvas.a("/man/eh1.sprite", this.headImage1, true);
                    break;
                case 2:
                    if (Game.getStory(0) == 2) {
                        this.actorImage6 = BaseCanvas.a("/man/e6.png");
                    }
                    this.actorImage0 = BaseCanvas.a("/man/e0.png");
                    this.actorImage1 = BaseCanvas.a("/man/e1.png");
                    this.headImage1 = BaseCanvas.a("/man/eh1.png");
                    this.headSprite1 = BaseCanvas.a("/man/eh1.sprite", this.headImage1, true);
                    this.actorImage4 = BaseCanvas.a("/man/e4.png");
                    break;
                case 3:
                    this.actorImage1 = BaseCanvas.a("/man/e1.png");
                    this.headImage1 = BaseCanvas.a("/man/eh1.png");
                    this.headSprite1 = BaseCanvas.a("/man/eh1.sprite", this.headImage1, true);
                    this.actorImage2 = BaseCanvas.a("/man/e2.png");
                    this.headImage2 = BaseCanvas.a("/man/eh2.png");
                    this.headSprite2 = BaseCanvas.a("/man/eh2.sprite", this.headImage2, true);
                    this.actorImage3 = BaseCanvas.a("/man/e3.png");
                    this.actorImage4 = BaseCanvas.a("/man/e4.png");
                    break;
                case 4:
                    this.actorImage0 = BaseCanvas.a("/man/e0.png");
                    this.actorImage1 = BaseCanvas.a("/man/e1.png");
                    this.headImage1 = BaseCanvas.a("/man/eh1.png");
                    this.headSprite1 = BaseCanvas.a("/man/eh1.sprite", this.headImage1, true);
                    this.actorImage2 = BaseCanvas.a("/man/e2.png");
                    this.headImage2 = BaseCanvas.a("/man/eh2.png");
                    this.headSprite2 = BaseCanvas.a("/man/eh2.sprite", this.headImage2, true);
                    this.actorImage4 = BaseCanvas.a("/man/e4.png");
                    break;
                case 5:
                    if (Game.getStory(0) == 7) {
                        this.actorImage9 = BaseCanvas.a("/man/e9.png");
                    }
                    this.actorImage1 = BaseCanvas.a("/man/e1.png");
                    this.headImage1 = BaseCanvas.a("/man/eh1.png");
                    this.headSprite1 = BaseCanvas.a("/man/eh1.sprite", this.headImage1, true);
                    this.actorImage2 = BaseCanvas.a("/man/e2.png");
                    this.headImage2 = BaseCanvas.a("/man/eh2.png");
                    this.headSprite2 = BaseCanvas.a("/man/eh2.sprite", this.headImage2, true);
                    this.actorImage3 = BaseCanvas.a("/man/e3.png");
                    this.actorImage5 = BaseCanvas.a("/man/e5.png");
                    this.headImage5 = BaseCanvas.a("/man/eh5.png");
                    this.headSprite5 = BaseCanvas.a("/man/eh5.sprite", this.headImage5, true);
                    break;
            }
            System.gc();
        } else if (this.loadStep == 33) {
            System.gc();
        } else if (this.loadStep == 50) {
            // Ends the load: loadStep restarts at 10 so that mode 10 can count it down while its
            // curtain opens, and introPending then lets mode 10 enter mode 2.
            this.loadStep = 10;
            if (this.screenMode != 10) {
                setScreenMode(10);
            }
            this.loadImage = null;
            this.introPending = true;
            System.gc();
        }
    }

    /**
     * Records a hit for the HUD and ignores a negative frame. Otherwise it sets headEnemySprite to
     * the frame, stores the bar and number values, raises comboCount and restarts hitTimer at 20.
     * Callers pass the victim's a(), g(), t() and c() results.
     */
    private void showComboHit(int frame, int barValue, int barMax, int numberValue) {
        if (frame >= 0) {
            this.headEnemySprite.c((byte) frame);
            this.barValue = barValue;
            this.barMax = barMax;
            this.numberValue = numberValue;
            ++this.comboCount;
            this.hitTimer = 20;
        }
    }

    // 赋值给数组
    private int[] readIntList(String path) {
        // Reads the file through readLines and parses every token after the first as an int; the
        // first token is dropped. Any non-numeric token, including the ";" that readLines emits,
        // throws NumberFormatException. Example: "x,-1,3,4," gives {-1, 3, 4}.
        String[] dataArray = this.readLines(path);
        int i, data[] = new int[dataArray.length - 1];
        for (i = 1; i < dataArray.length; i++) {
            data[i - 1] = Integer.parseInt(dataArray[i]);
        }
        return data;
    }

    // utf-8 方式读取文件
    private String[] readLines(String path) {
        // Reads the whole resource into memory, then splits it on commas and semicolons into
        // trimmed UTF-8 strings. The first pass sizes the array: one slot per comma and two per
        // semicolon, because a ";" token follows the text before it. Text after the last separator
        // is not stored. Example: "a,b;c," gives {"a", "b", ";", "c"}. Any exception, including a
        // missing resource (getResourceAsStream returns null), returns result as it stood, which
        // is null when the failure came before allocation.
        int rowCount = 0;
        String[] result = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            int read;
            while ((read = in.read()) != -1) {
                buffer.write(read);
            }
            byte[] bytes = buffer.toByteArray();
            buffer.reset();
            for (int i = 0; i < bytes.length; i++) {
                // Carriage return and line feed (ASCII 13 and 10) become spaces (32), so line
                // breaks never split a token and trim removes them.
                if (bytes[i] == 13 || bytes[i] == 10) {
                    bytes[i] = 32;
                }
                // Byte 44 is the ASCII comma, the token separator.
                if (bytes[i] == 44) {
                    rowCount++;
                }
                if (bytes[i] == ';') {
                    rowCount += 2;
                }
            }
            int index = 0;
            result = new String[rowCount];
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 44) {
                    result[index++] = new String(buffer.toByteArray(), "UTF-8").trim();
                    buffer.reset();
                } else if (bytes[i] == ';') {
                    result[index++] = new String(buffer.toByteArray(), "UTF-8").trim();
                    result[index++] = ";";
                    buffer.reset();
                } else {
                    buffer.write(bytes[i]);
                }
            }
            in.close();
            buffer.close();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * 运行任务脚本, 处理触发条件、对话、角色行动等指令
     */
    private void runTaskScript(int[] ops, int start) {
        // Story-script interpreter. It scans from start, executes the first opcode it recognizes,
        // stores in scriptPos where the next call resumes, and returns, so a call normally runs
        // one opcode. Values it does not recognize are stepped over without moving scriptPos. It
        // is called from refresh modes 2 and 3, from keyPressed after a dialog closes, and from
        // runScript.
        int i = start;
        while (i < ops.length) {
            System.out.println("读取任务脚本  ===== ：" + ops[i]);
            // -1 x y sets the story gate: refresh mode 2 runs further opcodes only once the
            // camera's column is at least x and its row at least y.
            if (ops[i] == -1) {
                this.triggerX2 = ops[i + 1];
                this.triggerY = ops[i + 2];
                this.scriptPos = i + 3;
                return;
            }
            // -2 stops the script in mode 2 by clearing scriptRunning; scriptPos still moves past
            // the opcode.
            if (ops[i] == -2) {
                this.scriptPos = i + 1;
                this.scriptRunning = false;
                return;
            }
            // -3 type x y ai dir toX toY dieX dieY spawns into sideObjects (last argument 1). Only
            // the last four operands are converted to position units with the shifts.
            if (ops[i] == -3) {
                this.spawnActor(ops[i + 1], ops[i + 2], ops[i + 3], ops[i + 4], ops[i + 5], ops[i + 6] << this.shiftX, ops[i + 7] << this.shiftY, ops[i + 8] << this.shiftX, ops[i + 9] << this.shiftY, 1);
                this.scriptPos = i + 10;
                return;
            }
            // -4 and -5 turn follow mode on and off.
            if (ops[i] == -4) {
                this.setFollowMode(true);
                ++this.scriptPos;
                return;
            }
            if (ops[i] == -5) {
                this.setFollowMode(false);
                ++this.scriptPos;
                return;
            }
            // -8 a b x y sets up a scripted player move toward (x, y) in position units and marks
            // the action as not done. It enters mode 7 unless the mode is already 7 or 3; mode 3
            // waits for isActionDone before running the next opcode.
            if (ops[i] == -8) {
                this.player.i(ops[i + 1]);
                this.player.c((byte) ops[i + 2]);
                this.player.setTargetX(ops[i + 3] << this.shiftX);
                this.player.setTargetY(ops[i + 4] << this.shiftY);
                this.player.setActionDone(false);
                this.scriptPos = i + 5;
                if (this.screenMode != 7 && this.screenMode != 3) {
                    setScreenMode(7);
                    this.dialogActive = false;
                }
                return;
            }
            // -11 first last opens the dialog at dialogLines[first] in mode 3. keyPressed steps
            // through the lines up to index last and then runs the next opcode.
            if (ops[i] == -11) {
                this.dialogIndex = ops[i + 1];
                this.dialogLimit = ops[i + 2];
                this.dialogLine = this.dialogLines[this.dialogIndex];
                this.scriptPos = i + 3;
                if (this.screenMode != 3) {
                    setScreenMode(3);
                }
                this.dialogActive = true;
                return;
            }
            // -12 adds one pending wake-up for an m() 8 field actor.
            if (ops[i] == -12) {
                ++this.spellCountA;
                this.scriptPos = i + 1;
                return;
            }
            // -15 index action state dir tx ty px py drives the side actor at index: it receives
            // action and state, and dir 0 passes 0 to a() while any other dir passes 2. Afterwards
            // the mode becomes 7 unless it is already 7 or 3.
            if (ops[i] == -15) {
                int index = ops[i + 1];
                int action = ops[i + 2];
                int state = ops[i + 3];
                int dir = ops[i + 4];
                int x2 = ops[i + 5] << this.shiftX;
                int x3 = ops[i + 6] << this.shiftY;
                int x4 = ops[i + 7] << this.shiftX;
                int x5 = ops[i + 8] << this.shiftY;

                Updatable actor = (Updatable) this.sideObjects.elementAt(index);
                actor.i((byte) action);
                actor.c((byte) state);
                if (dir == 0) {
                    actor.a((byte) 0);
                } else {
                    actor.a((byte) 2);
                }

                // Actions 1 and 2 place the actor with setPosX and setPosY from the last two
                // operands. Actions 2 and 3 set its target from tx and ty. Action 7 passes false
                // to b(), and the other listed actions pass true.
                switch (action) {
                    case 0:
                        actor.b(true);
                        break;
                    case 1:
                        actor.setPosX(x4);
                        actor.setPosY(x5);
                        actor.b(true);
                        break;
                    case 2:
                        actor.setTargetX(x2);
                        actor.setTargetY(x3);
                        actor.setPosX(x4);
                        actor.setPosY(x5);
                        actor.b(true);
                    case 3:
                        actor.setTargetX(x2);
                        actor.setTargetY(x3);
                        actor.b(true);
                        break;
                    case 4:
                        actor.b(true);
                        break;
                    case 5:
                        actor.b(true);
                        break;
                    case 6:
                        actor.b(true);
                        break;
                    case 7:
                        actor.b(false);
                        break;
                    case 8:
                        actor.b(true);
                        break;
                    case 9:
                        actor.b(true);
                        break;
                    case 10:
                        actor.b(true);
                        break;
                }
                this.scriptPos = i + 9;
                if (this.screenMode != 7 && this.screenMode != 3) {
                    setScreenMode(7);
                }
                this.dialogActive = false;
                return;
            }
            // -17 n sets flashTimer to n, which blacks out the screen for n frames in drawMap.
            if (ops[i] == -17) {
                this.flashTimer = ops[i + 1];
                this.scriptPos = i + 1;
            } else if (ops[i] == -18) {
                if (this.screenMode != 8) {
                    setScreenMode(8);
                }
                this.scriptPos = i + 1;
                return;
            } else if (ops[i] == -21) {
                this.addDrop(ops[i + 1], ops[i + 2] << this.shiftX, ops[i + 3] << this.shiftY);
                this.scriptPos = i + 4;
                return;
            } else if (ops[i] == -22) {
                this.scriptPos = i + 2;
                return;
            } else if (ops[i] == -23) {
                int mode = ops[i + 1];
                setScreenMode(5);
                this.setMode(mode);
                if (this.keyState[0] > 0) {
                    this.keyState[0] = 0;
                }
                if (this.keyState[1] > 0) {
                    this.keyState[1] = 0;
                }
                this.scriptPos = i + 2;
                return;
            } else if (ops[i] == -24) {
                this.endingFlag = ops[i + 1];
                this.scriptPos = i + 2;
                return;
            } else if (ops[i] == -25) {
                this.game.advanceStory(ops[i + 1] - 1, ops[i + 1], 0);
                this.scriptPos = i + 2;
                return;
            }
            i++;
        }
    }

    /**
     * 运行剧情脚本
     */
    public final void runScript() {
        // Runs one story opcode from scriptPos, or does nothing when no story script was loaded.
        if (this.script != null) {
            runTaskScript(this.script, this.scriptPos);
        }
    }

    /**
     * Creates an ItemDrop at (x, y) in position units. updateWorld draws it, picks it up on
     * contact, and removes it once it is no longer live.
     */
    private void addDrop(int type, int x, int y) {
        ItemDrop item = new ItemDrop(type);
        item.setX(x);
        item.setY(y);
        this.dropItems.addElement(item);
    }

    /**
     * Turning follow mode on stores the current camera x as the reference for moveCamera's limits;
     * turning it off leaves savedCameraX as it was.
     */
    private void setFollowMode(boolean follow) {
        this.followMode = follow;
        if (follow) {
            this.savedCameraX = this.cameraPos[0];
        }
    }

    /**
     * Passes 0 to a() when the actor's k() is below the player's and 2 otherwise, then puts the
     * actor at index 0. Both branches end with the actor first in the list.
     */
    private void addFieldObject(Updatable actor) {
        if (actor.k() < player.k()) {
            actor.a((byte) 0);
        } else {
            actor.a((byte) 2);
        }
        if (this.fieldObjects.size() < 1) {
            this.fieldObjects.addElement(actor);
        } else {
            this.fieldObjects.insertElementAt(actor, 0);
        }
    }

    /**
     * Same rule as addFieldObject, applied to sideObjects.
     */
    private void addSideObject(Updatable actor) {
        if (actor.k() < player.k()) {
            actor.a((byte) 0);
        } else {
            actor.a((byte) 2);
        }

        if (this.sideObjects.size() < 1) {
            this.sideObjects.addElement(actor);
        } else {
            this.sideObjects.insertElementAt(actor, 0);
        }
    }

    /**
     * Creates the actor class for types 0 to 9 and replaces actorSpriteN with a new AnimSprite
     * built on the image loadStage loaded; other types create nothing. With isNpc 0 the actor goes
     * into fieldObjects and raises spawnedCount; any other value puts it into sideObjects. Both
     * callers pass x and y unshifted, while the four later coordinates already arrive in position
     * units.
     */
    private void spawnActor(int type, int x, int y, int aiCode, int dir, int toX, int toY, int dieX, int dieY, int isNpc) {
        switch (type) {
            case 0:
                this.actorSprite0 = new AnimSprite("/man/e0.sprite", this.actorImage0);
                ActorStateController actor0 = new ActorStateController((byte) 0, this);
                actor0.a(x, y);
                actor0.i(aiCode);
                actor0.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor0.i(0);
                    addFieldObject(actor0);
                } else {
                    actor0.i(1);
                    addSideObject(actor0);
                }
                return;

            case 1:
                this.actorSprite1 = new AnimSprite("/man/e1.sprite", this.actorImage1);
                ActorMovementController actor1 = new ActorMovementController((byte) type, this);
                actor1.a(x, y);
                actor1.i(aiCode);
                actor1.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++spawnedCount;
                    actor1.i(0);
                    addFieldObject(actor1);
                } else {
                    actor1.i(1);
                    addSideObject(actor1);
                }
                return;

            case 2:
                this.actorSprite2 = new AnimSprite("/man/e2.sprite", this.actorImage2);
                Walker actor2 = new Walker((byte) type, this);
                actor2.a(x, y);
                actor2.i(aiCode);
                actor2.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor2.i(0);
                    addFieldObject(actor2);
                } else {
                    actor2.i(1);
                    addSideObject(actor2);
                }
                return;

            case 3:
                this.actorSprite3 = new AnimSprite("/man/e3.sprite", this.actorImage3);
                ActorKind3 actor3 = new ActorKind3((byte) type, this);
                actor3.a(x, y);
                actor3.i(aiCode);
                actor3.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor3.i(0);
                    addFieldObject(actor3);
                } else {
                    actor3.i(1);
                    addSideObject(actor3);
                }
                return;

            case 4:
                this.actorSprite4 = new AnimSprite("/man/e4.sprite", this.actorImage4);
                Player actor4 = new Player((byte) type, this);
                actor4.a(x, y);
                actor4.i(aiCode);
                actor4.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor4.i(0);
                    addFieldObject(actor4);
                } else {
                    actor4.i(1);
                    addSideObject(actor4);
                }
                return;

            case 5:
                this.actorSprite5 = new AnimSprite("/man/e5.sprite", this.actorImage5);
                Chaser actor5 = new Chaser((byte) type, this);
                actor5.a(x, y);
                actor5.i(aiCode);
                actor5.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor5.i(0);
                    addFieldObject(actor5);
                } else {
                    actor5.i(1);
                    addSideObject(actor5);
                }
                return;

            case 6:
                this.actorSprite6 = new AnimSprite("/man/e6.sprite", this.actorImage6);
                Wanderer actor6 = new Wanderer((byte) type, this);
                actor6.a(x, y);
                actor6.i(aiCode);
                actor6.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++spawnedCount;
                    actor6.i(0);
                    addFieldObject(actor6);
                } else {
                    actor6.i(1);
                    addSideObject(actor6);
                }
                return;

            case 7:
                this.actorSprite7 = new AnimSprite("/man/e7.sprite", this.actorImage7);
                Pacer actor7 = new Pacer((byte) type, this);
                actor7.a(x, y);
                actor7.i(aiCode);
                actor7.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor7.i(0);
                    addFieldObject(actor7);
                } else {
                    actor7.i(1);
                    addSideObject(actor7);
                }
                return;
            case 8:
                this.actorSprite8 = new AnimSprite("/man/e8.sprite", this.actorImage8);
                ActorKind8 actor8 = new ActorKind8((byte) type, this);
                actor8.a(x, y);
                actor8.i(aiCode);
                actor8.a(toX, toY, dieX, dieY);

                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor8.i(0);
                    addFieldObject(actor8);
                } else {
                    actor8.i(1);
                    addSideObject(actor8);
                }
                return;

            case 9:
                this.actorSprite9 = new AnimSprite("/man/e9.sprite", this.actorImage9);
                Hero actor9 = new Hero((byte) type, this);
                actor9.a(x, y);
                actor9.i(aiCode);
                actor9.a(toX, toY, dieX, dieY);
                if (isNpc == 0) {
                    ++this.spawnedCount;
                    actor9.i(0);
                    addFieldObject(actor9);
                } else {
                    // Type 9 is the only type counted in rangedCount, and only when it is spawned
                    // as a side actor.
                    this.rangedCount++;
                    actor9.i(1);
                    addSideObject(actor9);
                }
        }
    }

    /**
     * Builds the TileMap, sizes the view and the buffer, places the camera so the view starts at
     * column 0 and row 0, finds the spawn and gate cells, loads the tileset and renders the
     * buffer. Example with 16-pixel tiles: viewHalfW = (15 + 2) >> 1 = 8, viewHalfH = (320 + 32) /
     * 16 = 22 rows, cameraPos = {34, 176}, and the buffer is 256 by 352 pixels.
     */
    private void loadMap(String mapPrefix, String mapPrefix1) {
        this.tileMap = new TileMap(mapPrefix);
        this.tileWidth = this.tileMap.tileWidth;
        this.tileHeight = this.tileMap.tileHeight;
        this.viewHalfW = 240 / this.tileWidth + 2 >> 1;
        this.viewHalfH = (320 + 2 * this.tileHeight) / this.tileHeight;
        // A map narrower than two half-views clamps viewHalfW to half its column count, and a
        // short map clamps viewHalfH to its row count.
        if (this.viewHalfW << 1 > this.tileMap.cols) {
            this.viewHalfW = this.tileMap.cols >> 1;
        }
        if (this.viewHalfH > this.tileMap.rows) {
            this.viewHalfH = this.tileMap.rows;
        }
        this.originX = 128;
        this.originY = 320 + this.tileHeight;
        cameraPos[0] = (this.viewHalfW << this.shiftX) + 2;
        cameraPos[1] = this.viewHalfH << this.shiftY;
        this.renderCameraX = cameraPos[0];
        this.renderCameraY = cameraPos[1];
        int col;
        int row;
        // 玩家出生点 (标记 9)
        for (col = 0; col < this.tileMap.e[1].length; ++col) {
            for (row = 0; row < this.tileMap.e[1][0].length; ++row) {
                // The marked cell is converted to position units, and the player's screen position
                // is computed with the same camera formula updateWorld uses, 4 pixels lower. The
                // break leaves only the row loop, so when several cells hold 9 a later column
                // overrides an earlier one.
                if (this.tileMap.e[1][col][row] == 9) {
                    this.player.setPosX(col << this.shiftX);
                    this.player.setPosY(row << this.shiftY);
                    this.player.setScreenPosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (this.player.k() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (this.player.l() * this.tileHeight >> this.shiftY) + 4);
                    break;
                }
            }
        }
        // 传送门位置 (标记 8)
        for (col = 0; col < this.tileMap.e[1].length; ++col) {
            for (row = 0; row < this.tileMap.e[1][0].length; ++row) {
                if (this.tileMap.e[1][col][row] == 8) {
                    // The gate scan follows the same rules and stores the cell in position units.
                    this.triggerCell[0] = col << this.shiftX;
                    this.triggerCell[1] = row << this.shiftY;
                    break;
                }
            }
        }
        // 当前地图
        this.tileset = BaseCanvas.a((new StringBuffer()).append(mapPrefix1).append(".png").toString());
        //缓存地图
        this.mapBuffer = Image.createImage(2 * this.viewHalfW * this.tileWidth, this.viewHalfH * this.tileHeight);
        this.mapGraphics = this.mapBuffer.getGraphics();
        // renderMapBuffer draws through mapGraphics with the tileset, so it must run after both
        // are set.
        this.renderMapBuffer();
    }

    /**
     * Repaints the whole buffer for the current camera. It resets the scroll counters, then covers
     * rows from the camera row minus viewHalfH up to one below the camera row, and columns from
     * the camera column minus viewHalfW up to the camera column plus viewHalfW minus 1. Each cell
     * draws its e[0] tile when that value is 0 or more, and the e[1] tile on top when that value
     * is above 10. renderColumn stays 0 during the pass, so drawTileAt adds no buffer-width shift.
     * Example: camera column 8 with viewHalfW 8 covers columns 0 to 15.
     */
    private void renderMapBuffer() {
        this.scrollPixelX = 0;
        this.scrollPixelY = 0;
        this.tileOffset = 0;
        this.renderColumn = 0;
        for (int y = 0 + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; y < this.viewHalfH + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; ++y) {
            for (int x = 0 + (this.cameraPos[0] >> this.shiftX) - this.viewHalfW; x < this.viewHalfW + (this.cameraPos[0] >> this.shiftX); ++x) {
                if (this.tileMap.e[0][x][y] >= 0) {
                    this.drawTileAt(this.mapGraphics, this.tileMap.e[0][x][y], x, y);
                }
                if (this.tileMap.e[1][x][y] > 10) {
                    this.drawTileAt(this.mapGraphics, this.tileMap.e[1][x][y], x, y);
                }
            }
        }
        this.renderColumn = 1;
    }

    /**
     * Shows a message for 20 refresh ticks. Type 2 appends extra to its prefix, other types ignore
     * extra, and type must index messages (0 to 15).
     */
    public final void showToast(int type, String extra) {
        this.statusMessageTimer = 20;
        if (type == 2) {
            this.statusMessage = (new StringBuffer()).append(this.messages[2]).append(extra).toString();
        } else {
            this.statusMessage = this.messages[type];
        }
    }

    /**
     * One logic tick. It ages the toast and the shake, then runs the current mode. Mode 0 loads; 1
     * and 11 only update the world; 2 is free play with scripts and input; 3 is scripted play.
     * Modes 7 and 8 grow and shrink a black band at the top, and modes 9 and 10 close and open a
     * curtain around a reload.
     */
    public final void refresh() {
        if (this.statusMessageTimer > 0) {
            --this.statusMessageTimer;
        }
        // Each branch also lowers cooldown, so the four offsets play out over four calls after
        // startShake.
        if (this.cooldown > 3) {
            this.yOffset = 5;
            --this.cooldown;
        } else if (this.cooldown > 2) {
            this.yOffset = -3;
            --this.cooldown;
        } else if (this.cooldown > 1) {
            this.yOffset = 0;
            --this.cooldown;
        } else if (this.cooldown > 0) {
            this.yOffset = 1;
            --this.cooldown;
        } else {
            this.yOffset = 0;
        }
        switch (this.screenMode) {
            case 0:
                this.loadStage(this.game.stage);
                break;
            case 1:
                this.updateWorld();
                break;
            case 2: {
                // A negative g() is raised to 0 through setHealth.
                if (this.player.g() < 0) {
                    this.player.setHealth(0);
                }
                // The fixed script may continue only when the number of field actors does not
                // exceed spawnedCount plus the idle counts from the previous updateWorld, and the
                // camera has reached the triggerX and triggerY gate. Example: with 3 field actors,
                // spawnedCount 1 and idleCountA 2 pass; if one of those two were instead active, 3
                // would exceed 2 and block.
                boolean ok = fieldObjects.size() <= this.spawnedCount + idleCountA + this.idleCountB && this.cameraPos[0] >> this.shiftX >= this.triggerX && this.cameraPos[1] >> this.shiftY >= this.triggerY;
                // Keeps reading opcodes until -2 or -16. Unlike the story script, one pass can run
                // many opcodes.
                if (ok && this.fixedScriptPos < this.fixedScript.length - 1) {
                    int[] array = this.fixedScript;
                    for (int pos = this.fixedScriptPos; pos < array.length; ++pos) {
                        System.out.println("读取固定脚本 ：" + array[pos]);
                        // -1 x y moves the fixed-script gate; the opcodes after it still run in
                        // this pass, and the new gate applies from the next tick.
                        if (array[pos] == -1) {
                            this.triggerX = array[pos + 1];
                            this.triggerY = array[pos + 2];
                            pos += 2;
                            this.fixedScriptPos = pos + 1;
                        } else {
                            // -2 ends the pass; the next pass starts after it once the gate
                            // allows.
                            if (array[pos] == -2) {
                                this.fixedScriptPos = pos + 1;
                                break;
                            }
                            // -3 spawns into fieldObjects (last argument 0), which also raises
                            // spawnedCount.
                            if (array[pos] == -3) {
                                this.spawnActor(array[pos + 1], array[pos + 2], array[pos + 3], array[pos + 4], array[pos + 5], array[pos + 6] << this.shiftX, array[pos + 7] << this.shiftY, array[pos + 8] << this.shiftX, array[pos + 9] << this.shiftY, 0);
                                pos += 9;
                                this.fixedScriptPos = pos + 1;
                            } else if (array[pos] == -4) {
                                this.setFollowMode(true);
                                ++this.fixedScriptPos;
                            } else if (array[pos] == -5) {
                                this.setFollowMode(false);
                                ++this.fixedScriptPos;
                            } else if (array[pos] == -9) {
                                this.spawnedCount = array[pos + 1];
                                ++pos;
                                this.fixedScriptPos = pos + 1;
                            } else if (array[pos] == -12) {
                                ++this.spellCountA;
                                ++this.fixedScriptPos;
                            } else if (array[pos] == -14) {
                                int type = array[pos + 1];
                                int idx = array[pos + 2];
                                int gx = array[pos + 3] << this.shiftX;
                                int gy = array[pos + 4] << this.shiftY;
                                Display npc = null;
                                switch (type) {
                                    case 0:
                                        npc = new Sprite("/man/npc1_0.sprite", this.npcImage0);
                                        break;
                                    case 1:
                                        npc = new Sprite("/man/npc1_1.sprite", this.npcImage1);
                                        break;
                                    case 2:
                                        npc = new Sprite("/man/npc1_2.sprite", this.npcImage2);
                                        break;
                                    case 3:
                                        npc = new Sprite("/man/npc1_3.sprite", this.npcImage3);
                                        break;
                                    case 4:
                                        npc = new Sprite("/man/npc1_4.sprite", this.npcImage4);
                                        break;
                                }
                                if (npc != null) {
                                    npc.setId(idx);
                                    npc.setPosX(gx);
                                    npc.setPosY(gy);
                                    if (this.npcs.size() < 1) {
                                        this.npcs.addElement(npc);
                                    } else {
                                        this.npcs.insertElementAt(npc, 0);
                                    }
                                }
                                pos += 4;
                                this.fixedScriptPos = pos + 1;
                            } else if (array[pos] == -16) {
                                break;
                            } else if (array[pos] == -17) { //屏闪
                                this.flashTimer = array[pos + 1];
                                this.fixedScriptPos = pos + 1;
                            } else if (array[pos] == -21) {
                                pos += 5;
                                this.fixedScriptPos = pos + 1;
                            }
                        }
                    }
                }
                // The story script advances one opcode per tick while it is running and the camera
                // has reached the triggerX2 and triggerY gate.
                if (this.script != null && this.scriptRunning) {
                    if (this.scriptWait <= 0) {
                        boolean pass = cameraPos[0] >> this.shiftX >= this.triggerX2 && this.cameraPos[1] >> this.shiftY >= this.triggerY;
                        if (this.script != null && pass && this.scriptPos < this.script.length - 1) {
                            this.runTaskScript(this.script, this.scriptPos);
                        }
                    } else {
                        --this.scriptWait;
                    }
                }

                // Input is applied only while player.m() is 0.
                if (this.player.m() == 0) {
                    switch (this.player.state) {
                        case 0:
                            this.setEffectA(false);
                            this.setEffectB(false);
                            // In state 0 a single exact key bit starts movement. Bits 2 and 1 set
                            // keyState[0] to 2 or 1. Bits 8 and 4 set keyState[1] to 2 or 1, or
                            // instead turn the player with a() when direction is 2 or 0. Each path
                            // calls c(2), except bit 2 when keyState[0] is already 2.
                            if (this.heldKeys == 2) {
                                if (this.keyState[0] != 2) {
                                    this.keyState[0] = 2;
                                    this.player.c((byte) 2);
                                }
                            } else if (this.heldKeys == 1) {
                                if (this.keyState[0] != 1) {
                                    this.keyState[0] = 1;
                                }
                                this.player.c((byte) 2);
                            } else if (this.heldKeys == 8) {
                                if (this.player.direction == 2) {
                                    this.player.a((byte) 0);
                                } else if (this.keyState[1] != 2) {
                                    this.keyState[1] = 2;
                                }
                                this.player.c((byte) 2);
                            } else if (this.heldKeys == 4) {
                                if (this.player.direction == 0) {
                                    this.player.a((byte) 2);
                                } else if (this.keyState[1] != 1) {
                                    this.keyState[1] = 1;
                                }
                                this.player.c((byte) 2);
                            }
                            break;
                        case 2:
                            // In state 2 the held key value refreshes keyState, and 0 calls c(0).
                            // keyState[0] then drives moveHero and keyState[1] drives moveCamera,
                            // with c(0) when neither axis is set. Horizontal moves also face the
                            // player the way it moves.
                            switch (this.heldKeys) {
                                case 0:
                                    this.player.c((byte) 0);
                                    break;
                                case 1:
                                    this.keyState[0] = 1;
                                    break;
                                case 2:
                                    this.keyState[0] = 2;
                                    break;
                                case 4:
                                    this.keyState[1] = 1;
                                    break;
                                case 8:
                                    this.keyState[1] = 2;
                            }

                            if (this.keyState[0] == 1) {
                                this.moveHero(-2);
                            } else if (this.keyState[0] == 2) {
                                this.moveHero(2);
                            } else if (this.keyState[1] == 0) {
                                this.player.c((byte) 0);
                            }

                            if (this.keyState[1] == 1) {
                                // The move is issued only while u() is above 30; the rightward
                                // case below needs u() under 210.
                                if (this.player.u() > 30) {
                                    this.moveCamera(-2);
                                }
                                if (this.player.direction == 0) {
                                    this.player.a((byte) 2);
                                }
                            } else if (this.keyState[1] == 2) {
                                if (this.player.u() < 210) {
                                    this.moveCamera(2);
                                }
                                if (this.player.direction == 2) {
                                    this.player.a((byte) 0);
                                }
                            } else if (this.keyState[0] == 0) {
                                this.player.c((byte) 0);
                            }
                            break;
                        // State 6 switches to mode 6, whose keys restart the stage or leave.
                        case 6:
                            System.out.println("over ");
                            if (this.screenMode != 6) {
                                this.setScreenMode(6);
                            }
                    }
                }
                // Runs after input and scripts, so the moves made above are reflected in the draw
                // queue built this tick.
                this.updateWorld();
                break;
            }
            case 3:
                // In mode 3 a g() of 0 or less is restored to t() through setHealth.
                if (this.player.g() <= 0) {
                    this.player.setHealth(this.player.t());
                }
                if (this.script != null) {
                    if (!this.dialogActive) {
                        if (this.scriptWait <= 0) {
                            // The next opcode runs only after the player's scripted action is done
                            // and no field actor has an m() above 1 other than 7; while scriptWait
                            // is above 0 it counts down instead.
                            if (this.player.isActionDone()) {
                                int k = 0;
                                while (true) {
                                    if (k >= this.fieldObjects.size()) {
                                        runTaskScript(this.script, this.scriptPos);
                                        break;
                                    }
                                    Updatable actor = (Updatable) this.fieldObjects.elementAt(k);
                                    if (actor.m() > 1 && actor.m() != 7) {
                                        break;
                                    }
                                    k++;
                                }
                            }
                        } else {
                            --this.scriptWait;
                        }
                    }
                } else {
                    // Without a story script, mode 3 falls back to mode 2.
                    setScreenMode(2);
                }
                this.updateWorld();
                break;
            case 7:
                // Mode 7 grows loadStep to 5, and drawDarkTop draws a band loadStep * 10 pixels
                // tall, so up to 50 pixels. Then it enters mode 3.
                if (this.loadStep < 5) {
                    ++this.loadStep;
                } else if (screenMode != 3) {
                    setScreenMode(3);
                }
                break;
            case 8:
                // Mode 8 shrinks loadStep back to 0, then enters mode 11 when endingFlag is set
                // and mode 2 otherwise, and passes 0 to player.i().
                if (this.loadStep > 0) {
                    --this.loadStep;
                } else if (this.screenMode != 2) {
                    setScreenMode(this.endingFlag != 0 ? 11 : 2);
                    this.player.i(0);
                }
                break;
            case 9:
                // Mode 9 grows loadStep to 10, then enters mode 0 with loadStep still at 10, so
                // loading resumes at step 11; it also calls game.switchScreen(5).
                if (loadStep < 10) {
                    this.loadStep++;
                    break;
                }
                if (this.screenMode != 0) {
                    setScreenMode(0);
                }
                game.switchScreen(5);
                break;
            case 10:
                // Mode 10 counts loadStep down from 10 to 0 while drawDarkBorder opens, then
                // enters mode 2 once per load through introPending.
                if (this.loadStep > 0) {
                    --this.loadStep;
                } else if (this.introPending && this.screenMode != 2) {
                    this.introPending = false;
                    setScreenMode(2);
                }
                break;
            case 11:
                this.updateWorld();
                break;
        }
        if (this.flashTimer == 1) {
            System.gc();
        }
    }

    /**
     * Per-tick world update. It removes one dead field actor and rolls a drop for it, updates the
     * player and checks the gate cell, then rebuilds the draw queue while updating active field
     * actors, side actors, NPCs and drops, and finally ages the combo timer.
     */
    private void updateWorld() {
        Updatable actor;
        // 移除一个已死亡的对象并随机掉落道具
        for (int i = this.fieldObjects.size() - 1; i >= 0; --i) {
            actor = (Updatable) this.fieldObjects.elementAt(i);
            if (!actor.isAlive()) {
                int ax = actor.k();
                int ay = actor.l();
                // randomInt(100) decides the drop. 0 to 2 give item 35, 3 to 5 item 36, 6 to 8
                // item 39 and 9 to 11 item 40, 3% each. 12 to 41 give item 58 only when
                // Game.getStory(0) is 4. 42 to 61 give item 62, 20%. 62 to 99 give nothing.
                // Example: a roll of 50 drops item 62.
                switch (randomInt(100)) {
                    case 0:
                    case 1:
                    case 2:
                        addDrop(35, ax, ay);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        addDrop(36, ax, ay);
                        break;
                    case 6:
                    case 7:
                    case 8:
                        addDrop(39, ax, ay);
                        break;
                    case 9:
                    case 10:
                    case 11:
                        addDrop(40, ax, ay);
                        break;
                    case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21:
                    case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31:
                    case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41:
                        if (Game.getStory(0) == 4) {
                            addDrop(58, ax, ay);
                        }
                        break;
                    case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51:
                    case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60: case 61:
                        addDrop(62, ax, ay);
                        break;
                    default:
                        break;
                }

                // Experience comes from the dead actor's getExpFor with the player's c() value.
                this.player.addExp(actor.getExpFor(player.c()));
                this.fieldObjects.removeElementAt(i);
                break;
            }
        }

        player.update();

        // Screen position is originX minus the camera offset plus the position offset, both
        // converted to pixels, then 4 pixels down plus the shake. Example with 16-pixel tiles:
        // cameraPos[0] 40 and k() 44 give 128 - 160 + 176 = 144.
        this.player.setScreenPosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (this.player.k() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (this.player.l() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
        // 到达传送门
        if (this.tileMap.e[1][this.player.k() >> this.shiftX][this.player.l() >> this.shiftY] == 8) {
            this.fixedScriptPos = 0;
            this.dialogIndex = 0;
            this.tick();

            if (this.screenMode != 9) {
                this.setScreenMode(9);
            }
        }
        // The player entry (a 100, c 3) goes in first, so addDrawEntry always finds at least one
        // entry and sorts later entries around it by b.
        this.drawQueue.removeAllElements();
        this.drawEntry = null;
        this.drawEntry = new DrawEntry();
        this.drawEntry.a = 100;
        this.drawEntry.b = this.player.l();
        this.drawEntry.c = 3;
        drawQueue.addElement(this.drawEntry);
        this.drawEntry = null;

        // The idle counters are recounted during this update and read by the next refresh.
        this.idleCountA = 0;
        this.idleCountB = 0;
        int index;

        // Starts at spawnedCount, so the first spawnedCount field actors are neither updated nor
        // queued.
        for (index = this.spawnedCount; index < this.fieldObjects.size(); ++index) {
            actor = (Updatable) this.fieldObjects.elementAt(index);
            if (actor.isAlive()) {
                this.resetObjectState(actor);
                this.drawEntry = new DrawEntry();
                this.drawEntry.a = index;
                this.drawEntry.c = 0;
                this.drawObject(actor, index);
            }
        }

        // Every side actor that is alive is updated and queued with c 4.
        for (index = 0; index < this.sideObjects.size(); ++index) {
            actor = (Updatable) this.sideObjects.elementAt(index);
            if (actor.isAlive()) {
                this.resetObjectState(actor);
                this.drawEntry = new DrawEntry();
                this.drawEntry.a = index;
                this.drawEntry.c = 4;
                this.drawObject(actor, index);
            }
        }

        // Cleared each tick, then set again below by any NPC whose box overlaps the player's box
        // 0.
        this.player.setTouchedNpc((byte) 0);

        for (index = 0; index < this.npcs.size(); ++index) {
            Display npc = (Display) this.npcs.elementAt(index);
            this.drawEntry = new DrawEntry();
            this.drawEntry.a = index;
            this.drawEntry.c = 5;
            // Each NPC is positioned before the overlap test so its box matches this frame's
            // camera; the same position is applied again after queueing.
            npc.setPosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (npc.getPosX() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (npc.getPosY() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
            if (npc.getBoxCount() > 0 && this.player.getSprite().getBoxCount() > 0) {
                if (canHitSprite(this.player, (byte) 0, (AnimSprite) npc, (byte) 0)) {
                    npc.setTouched((byte) 1);
                    this.player.setTouchedNpc(npc.getId());
                } else {
                    npc.setTouched((byte) 0);
                }
            }

            this.drawEntry.b = npc.getPosY();
            this.addDrawEntry(0);

            npc.setPosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (npc.getPosX() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (npc.getPosY() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
            npc.animate();
        }

        // Live drops are queued and may be collected. Dead ones are removed and the index is
        // stepped back, so the element that moves into that slot is not skipped.
        for (index = 0; index < this.dropItems.size(); ++index) {
            ItemDrop drop;
            if ((drop = (ItemDrop) this.dropItems.elementAt(index)).isLive()) {
                this.drawEntry = new DrawEntry();
                this.drawEntry.a = index;
                this.drawEntry.c = 2;
                this.drawEntry.b = ((ItemDrop) this.dropItems.elementAt(index)).getY();

                // propSprite is shared by all drops: it takes this drop's variant from itemStats
                // and moves to this drop before the overlap test.
                this.propSprite.b((byte) GameData.itemStats[drop.getId()][0]);
                this.propSprite.a(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (drop.getX() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (drop.getY() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
                // A pickup needs the drop within 8 position units of the player's l() and an
                // overlap of both box 0s.
                if (drop.getY() < this.player.l() + 8 && drop.getY() > this.player.l() - 8 && this.player.getSprite().getBoxCount() >= 1 && this.propSprite.getBoxCount() >= 1 && canHitSprite(this.player, (byte) 0, this.propSprite, (byte) 0)) {
                    if (drop.getId() == 62) {
                        // Item 62 becomes money: 50 to 149, doubled when Game.purchased[3] is 2.
                        // Example: a roll of 30 gives 80, or 160 when doubled.
                        int money = (this.randomInt(100) + 50) * (Game.purchased[3] == 2 ? 2 : 1);
                        this.player.addMoney(money);
                        this.showToast(2, (new StringBuffer()).append(money).append(GameData.itemNames[62]).toString());
                        drop.setLive(false);
                    } else if (this.player.addItem(drop.getId())) {
                        drop.setLive(false);
                        // When addItem succeeds the toast names the item; in story 4, picking up a
                        // 58 when five or more are held shows message 11 instead. When addItem
                        // fails, the drop still disappears and message 1 is shown.
                        switch (Game.getStory(0)) {
                            case 4:
                                if (drop.getId() == 58) {
                                    if (this.player.getItemCount(58) >= 5) {
                                        this.showToast(11, null);
                                    } else {
                                        showToast(2, GameData.itemNames[58]);
                                    }
                                } else {
                                    showToast(2, GameData.itemNames[drop.getId()]);
                                }
                                break;
                            default:
                                showToast(2, GameData.itemNames[drop.getId()]);
                        }
                    } else {
                        drop.setLive(false);
                        this.showToast(1, null);
                    }
                }
                this.addDrawEntry(0);
            } else {
                this.dropItems.removeElementAt(index);
                --index;
            }
        }
        // hitTimer counts down once per update, and comboCount resets when it reaches 0.
        if (this.hitTimer == 0) {
            this.comboCount = 0;
        } else {
            --this.hitTimer;
        }
    }

    /**
     * Places the level-up sprite at the player's u(), v(); drawMap then plays it through once.
     */
    public final void showLevelUp() {
        levelUpSprite.a(player.u(), player.v());
        this.levelUpActive = true;
    }

    /**
     * Starts spell effect ms; 1 to 6 are handled and other values do nothing. The effect sprite is
     * placed at the player and copies the player sprite's transform. Spells 3 and 5 share
     * magicSprite3, and 4 and 6 share magicSprite4, using variants 0 and 1. Spell 6 is placed at
     * 0, 0 with transform 0. While the flag is set, tryAttack tests the effect against each
     * updated actor.
     */
    public final void castSpell(int ms) {
        switch (ms) {
            case 0:
                break;
            case 1:
                this.magic1Active = true;
                this.magicSprite1.a(this.player.u(), this.player.v());
                this.magicSprite1.setTransform((byte) this.getActorSprite(-1).getTransform());
                break;
            case 2:
                this.magic2Active = true;
                this.magicSprite2.a(this.player.u(), this.player.v());
                this.magicSprite2.setTransform((byte) this.getActorSprite(-1).getTransform());
                break;
            case 3:
                magicSprite3.b((byte) 0);
                magicSprite3.a(player.u(), player.v());
                this.magicSprite3.setTransform((byte) this.getActorSprite(-1).getTransform());
                this.magic3Active = true;
                break;
            case 4:
                this.magic4Active = true;
                this.magicSprite4.b((byte) 0);
                this.magicSprite4.a(this.player.u(), this.player.v());
                this.magicSprite4.setTransform((byte) this.getActorSprite(-1).getTransform());
                break;
            case 5:
                this.magic5Active = true;
                this.magicSprite3.b((byte) 1);
                this.magicSprite3.a(this.player.u(), this.player.v());
                this.magicSprite3.setTransform((byte) this.getActorSprite(-1).getTransform());
                break;
            case 6:
                this.magic6Active = true;
                this.magicSprite4.b((byte) 1);
                this.magicSprite4.a(0, 0);
                this.magicSprite4.setTransform((byte) 0);
                break;
        }
    }

    /**
     * Leaves actors alone whose getState() is 4, 35, 41, 42, 43 or 56. Others get a(0) when their
     * k() is below the player's and a(2) otherwise, and a held actor gets b(false).
     */
    private void resetObjectState(Updatable actor) {
        switch (actor.getState()) {
            case 4:
            case 35:
            case 41:
            case 42:
            case 43:
            case 56:
                return;
        }
        if (actor.k() < player.k()) {
            actor.a((byte) 0);
        } else {
            actor.a((byte) 2);
        }
        if (actor.isHeld()) {
            actor.b(false);
        }
    }

    /**
     * Per-actor step. It places the actor and its projectile on screen, runs the behaviour for its
     * m() and getState(), and queues it for drawing. Then it places it again from any new
     * coordinates and calls its update().
     */
    private void drawObject(Updatable actor, int index) {
        actor.setScreenPosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (actor.k() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (actor.l() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
        if (actor.hasProjectile()) {
            actor.setProjectilePosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (actor.getProjectileX() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (actor.getProjectileY() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
        }
        // m() values 0 and 1 run behaviour only when the actor is not held; 2 to 6 are only
        // queued; 7 and 8 wait for wake-ups; 11 and 12 attack and are queued.
        switch (actor.m()) {
            case 0:
            case 1:
                if (!actor.isHeld()) {
                    this.drawEntry.b = actor.l();
                    this.addDrawEntry(0);
                    switch (actor.getState()) {
                        case 0:
                            this.tryAttack(actor);
                            break;
                        case 1:
                            this.tryAttack(actor);
                            break;
                        case 3:
                        case 4:
                            this.tryAttack(actor);
                            break;
                        case 6:
                            // State 6 calls setRemoved(true) once the actor is on its last
                            // animation frame.
                            if (actor.getFrame() == actor.getFrameCount() - 1) {
                                actor.setRemoved(true);
                            }
                            break;
                        case 32:
                            // State 32 passes 33 to c() when the player is in one of the listed
                            // states, within 3 l() units, and the player's box 1 overlaps the
                            // actor's box 0.
                            switch (this.player.state) {
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 38:
                                case 39:
                                    if (actor.l() - this.player.l() < 3 && actor.l() - this.player.l() > -3 && actor.getBoxCount() > 0 && this.player.getSprite().getBoxCount() > 1 && canTouch(this.player, (byte) 1, actor, (byte) 0)) {
                                        actor.c((byte) 33);
                                    }
                                    break;
                            }
                            break;
                        case 33:
                            // State 33 passes 6 to c() when g() is 0 or less, and 0 otherwise.
                            if (actor.g() <= 0) {
                                actor.c((byte) 6);
                            } else {
                                actor.c((byte) 0);
                            }
                            break;
                        case 37:
                            // State 37 closes in on the player: first by rows while 3 or more rows
                            // apart, then by columns until within 2 columns, then it calls
                            // pickNextState. A second check repeats the horizontal approach, and
                            // with two or more boxes it also switches state when the player's box
                            // 0 touches the actor's box 1. Each step is taken only when the
                            // matching canStep check allows it.
                            if (actor.l() >> this.shiftY >= (this.player.l() >> this.shiftY) + 3) {
                                if (this.canStepUp(actor)) {
                                    actor.h(-1);
                                }
                            } else if (actor.l() >> this.shiftY <= (this.player.l() >> this.shiftY) - 3) {
                                if (this.canStepDown(actor)) {
                                    actor.h(1);
                                }
                            } else if (actor.k() >> this.shiftX < (this.player.k() >> this.shiftX) - 2) {
                                if (this.canStepRight(actor)) {
                                    actor.g(1);
                                }
                            } else {
                                if (actor.k() >> this.shiftX <= (this.player.k() >> this.shiftX) + 2) {
                                    actor.c(actor.pickNextState());
                                    break;
                                }
                                if (this.canStepLeft(actor)) {
                                    actor.g(-1);
                                }
                            }

                            if (actor.getBoxCount() >= 2) {
                                if (this.player.getSprite().getBoxCount() > 0 && canTouch(this.player, (byte) 0, actor, (byte) 1)) {
                                    actor.c(actor.pickNextState());
                                    break;
                                }
                                if (actor.k() >> this.shiftX < (this.player.k() >> this.shiftX) - 2) {
                                    if (this.canStepRight(actor)) {
                                        actor.g(1);
                                    }
                                } else {
                                    if (actor.k() >> this.shiftX <= (this.player.k() >> this.shiftX) + 2) {
                                        actor.c(actor.pickNextState());
                                        break;
                                    }
                                    if (this.canStepLeft(actor)) {
                                        actor.g(-1);
                                    }
                                }
                            } else if (actor.k() >> this.shiftX > (this.player.k() >> this.shiftX) + 2) {
                                if (this.canStepLeft(actor)) {
                                    actor.g(-1);
                                }
                            } else {
                                if (actor.k() >> this.shiftX >= (this.player.k() >> this.shiftX) - 2) {
                                    actor.c(actor.pickNextState());
                                    break;
                                }
                                if (this.canStepRight(actor)) {
                                    actor.g(1);
                                }
                            }
                            this.tryAttack(actor);
                            break;
                        case 38:
                            // State 38 lines up with the player's l() to within 3 units and stays
                            // at least 3 columns inside the view's edges; once inside, it calls
                            // pickWalkState.
                            if (actor.l() >= this.player.l() + 3) {
                                if (this.canStepUp(actor)) {
                                    actor.h(-1);
                                }
                            } else if (actor.l() <= this.player.l() - 3) {
                                if (this.canStepDown(actor)) {
                                    actor.h(1);
                                }
                            } else if (actor.k() >> this.shiftX >= (cameraPos[0] >> this.shiftX) + this.viewHalfW - 3) {
                                actor.g(-1);
                            } else if (actor.k() >> this.shiftX <= (cameraPos[0] >> this.shiftX) - this.viewHalfW + 3) {
                                actor.g(1);
                            } else {
                                actor.c(actor.pickWalkState());
                            }
                            this.tryAttack(actor);
                            break;
                        case 39:
                            // State 39 stays within a band of the view: it is pushed back from the
                            // view's edges by 2 columns and 3 rows, and it calls pickRandomState
                            // when a check finds it inside.
                            if (actor.l() >> this.shiftY >= (cameraPos[1] >> this.shiftY) - 3) {
                                if (this.canStepUp(actor)) {
                                    actor.h(-1);
                                }
                            } else if (actor.l() >> this.shiftY <= (cameraPos[1] >> this.shiftY) + 3 - this.viewHalfH) {
                                if (this.canStepDown(actor)) {
                                    actor.h(1);
                                }
                            } else if (actor.k() >> this.shiftX <= (cameraPos[0] >> this.shiftX) - this.viewHalfW + 2) {
                                if (this.canStepRight(actor)) {
                                    actor.g(1);
                                }
                            } else {
                                if (actor.k() >> this.shiftX < (cameraPos[0] >> this.shiftX) + this.viewHalfW - 2) {
                                    actor.c(actor.pickRandomState());
                                    break;
                                }
                                if (this.canStepLeft(actor)) {
                                    actor.g(-1);
                                }
                            }

                            if (actor.k() >> this.shiftX <= (cameraPos[0] >> this.shiftX) - this.viewHalfW + 2) {
                                if (this.canStepRight(actor)) {
                                    actor.g(1);
                                }
                            } else if (actor.k() >> this.shiftX >= (cameraPos[0] >> this.shiftX) + this.viewHalfW - 2) {
                                if (this.canStepLeft(actor)) {
                                    actor.g(-1);
                                }
                            } else if (actor.l() >> this.shiftY >= (cameraPos[1] >> this.shiftY) - 3) {
                                if (this.canStepUp(actor)) {
                                    actor.h(-1);
                                }
                            } else {
                                if (actor.l() >> this.shiftY > (cameraPos[1] >> this.shiftY) + 3 - this.viewHalfH) {
                                    actor.c(actor.pickRandomState());
                                    break;
                                }
                                if (this.canStepDown(actor)) {
                                    actor.h(1);
                                }
                            }
                            this.tryAttack(actor);
                            break;
                        case 40:
                            // State 40 is a contact attack. When the player is in a listed state,
                            // within 8 l() units, and the player's box 0 touches the actor's box
                            // 1, the player gets c(3) and a(actor.h(), randomInt(10), false).
                            switch (this.player.state) {
                                case 0:
                                case 1:
                                case 2:
                                case 5:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    if (actor.l() - this.player.l() < 8 && actor.l() - this.player.l() > -8 && actor.getBoxCount() > 1 && this.player.getSprite().getBoxCount() > 0 && canTouch(this.player, (byte) 0, actor, (byte) 1)) {
                                        this.player.c((byte) 3);
                                        this.player.a(actor.h(), this.randomInt(10), false);
                                    }
                                    break;
                            }
                            this.tryAttack(actor);
                            break;
                        case 43:
                        case 44:
                        case 56:
                            // States 43, 44 and 56 use the same contact test but give the player
                            // c(4), show the actor on the head bar, and call a() only when both
                            // m() values are 0.
                            switch (this.player.state) {
                                case 0:
                                case 1:
                                case 2:
                                case 5:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    if (actor.l() - this.player.l() <= 8 && actor.l() - this.player.l() >= -8 && actor.getBoxCount() > 1 && this.player.getSprite().getBoxCount() > 0 && canTouch(this.player, (byte) 0, actor, (byte) 1)) {
                                        this.player.c((byte) 4);
                                        this.showComboHit(actor.a(), actor.g(), actor.t(), actor.c());
                                        if (this.player.m() == 0 && actor.m() == 0) {
                                            this.player.a(actor.h(), this.randomInt(10), false);
                                        }
                                    }
                                    break;
                            }
                            break;
                    }

                    // Projectile contact tests the player's box 0 against the projectile's box 0.
                    // A projectile with more than one box always calls a() after c(4); one with a
                    // single box gives c(3) and calls a() only when both m() values are 0.
                    if (actor.hasProjectile()) {
                        switch (this.player.state) {
                            case 0:
                            case 1:
                            case 2:
                            case 5:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                if (actor.getProjectile().getBoxCount() > 0 && this.player.getSprite().getBoxCount() > 0 && canHitSprite(this.player, (byte) 0, actor.getProjectile(), (byte) 0)) {
                                    if (actor.getProjectile().getBoxCount() > 1) {
                                        this.player.c((byte) 4);
                                        this.player.a(actor.getProjectileAttack(), this.randomInt(10), false);
                                    } else {
                                        this.player.c((byte) 3);
                                        if (this.player.m() == 0 && actor.m() == 0) {
                                            this.player.a(actor.getProjectileAttack(), this.randomInt(10), false);
                                        }
                                    }
                                }
                                break;
                        }
                    }

                    // Global effect toggles: an actor at m() 0 moves to 11 or 12 while effectAnimA
                    // or effectAnimB is on, and returns to 0 when that flag is off.
                    if (!this.effectAnimA) {
                        if (actor.m() == 11) {
                            actor.i(0);
                        }
                    } else if (actor.m() == 0) {
                        actor.i(11);
                    }

                    if (!this.effectAnimB) {
                        if (actor.m() == 12) {
                            actor.i(0);
                        }
                    } else if (actor.m() == 0) {
                        actor.i(12);
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                this.drawEntry.b = actor.l();
                this.addDrawEntry(0);
                break;
            case 7:
                // m() 7 actors wake with i(2) by consuming spellCountB, which grows when the
                // player touches one; otherwise they count as idle for the fixed-script check.
                if (this.player.getSprite().getBoxCount() > 0 && actor.getBoxCount() > 0 && canTouch(this.player, (byte) 0, actor, (byte) 0)) {
                    ++this.spellCountB;
                }

                if (this.spellCountB > 0) {
                    --this.spellCountB;
                    actor.i(2);
                } else {
                    ++this.idleCountB;
                }

                this.drawEntry.b = actor.l();
                this.addDrawEntry(0);
                break;
            case 8:
                // m() 8 actors wake on -12 opcodes through spellCountA, one actor per pending
                // wake-up; otherwise they count as idle.
                if (this.spellCountA > 0) {
                    --this.spellCountA;
                    actor.i(2);
                } else {
                    ++this.idleCountA;
                }
                this.drawEntry.b = actor.l();
                this.addDrawEntry(0);
                break;
            case 11:
                this.tryAttack(actor);
                if (!this.effectAnimA) {
                    if (actor.m() == 11) {
                        actor.i(0);
                    }
                } else if (actor.m() == 0) {
                    actor.i(11);
                }

                this.drawEntry.b = actor.l();
                this.addDrawEntry(0);
                break;
            case 12:
                this.tryAttack(actor);
                if (!this.effectAnimB) {
                    if (actor.m() == 12) {
                        actor.i(0);
                    }
                } else if (actor.m() == 0) {
                    actor.i(12);
                }
                this.drawEntry.b = actor.l();
                this.addDrawEntry(0);
                break;
        }

        // Placed again because the behaviour above may have moved the actor or its projectile.
        actor.setScreenPosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (actor.k() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (actor.l() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
        if (actor.hasProjectile()) {
            actor.setProjectilePosition(this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + (actor.getProjectileX() * this.tileWidth >> this.shiftX), this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + (actor.getProjectileY() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
        }
        actor.update();
    }

    /**
     * A critical occurs when getCritRating() exceeds randomInt(10). A rating of 3 succeeds on
     * rolls 0, 1 and 2, which is 30%. A critical also sets critActive for the pk1Sprite effect.
     */
    private boolean rollCritical() {
        boolean result;
        if (result = player.getCritRating() > this.randomInt(10)) {
            this.critActive = true;
        }
        return result;
    }

    /**
     * Takes the magnitude of the next random int modulo bound; bound must be positive, or the
     * division throws ArithmeticException.
     */
    public final int randomInt(int bound) {
        return Math.abs(this.random.nextInt()) % bound;
    }

    // 玩家普通攻击和魔法对目标的判定
    private void tryAttack(Updatable victim) {
        // Melee resolution for the player's current state. Most cases need l() values within 8
        // units, enough boxes on the player's sprite, and an overlap of the player's box 1 with
        // the victim's box 0. A hit passes 3 or 4 to the victim's c(), calls a() unless victim.m()
        // is 1, and shows the victim on the head bar.
        switch (this.player.state) {
            case 7:
            case 8:
            case 9:
            case 10:
                if (victim.l() < this.player.l() + 8 && victim.l() > this.player.l() - 8 && this.player.getSprite().getBoxCount() >= 2 && victim.getBoxCount() >= 1
                        && canTouch(this.player, (byte) 1, victim, (byte) 0)) {
                    victim.c((byte) 3);
                    if (victim.m() != 1) {
                        // Damage grows with the combo: h() * (10 + comboCount) / 10, so h() 20
                        // with comboCount 5 gives 30.
                        victim.a(this.player.h() * (10 + this.comboCount) / 10, this.randomInt(10), this.rollCritical());
                    }
                    this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                }
                break;
            case 11:
            case 26:
                if (victim.l() < this.player.l() + 8 && victim.l() > this.player.l() - 8) {
                    // States 11 and 26 give c(3) while the player's sprite has exactly two boxes,
                    // and c(4) when it has more.
                    if (this.player.getSprite().getBoxCount() == 2 && victim.getBoxCount() >= 1) {
                        if (canTouch(this.player, (byte) 1, victim, (byte) 0)) {
                            victim.c((byte) 3);
                            if (victim.m() != 1) {
                                victim.a(this.player.h() * (10 + this.comboCount) / 10, this.randomInt(10), this.rollCritical());
                            }
                            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                        }
                    } else if (this.player.getSprite().getBoxCount() > 2 && victim.getBoxCount() >= 1
                            && canTouch(this.player, (byte) 1, victim, (byte) 0)) {
                        victim.c((byte) 4);
                        if (victim.m() != 1) {
                            victim.a(this.player.h() * (10 + this.comboCount) / 10, this.randomInt(10), this.rollCritical());
                        }
                        this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                    }
                }
                break;
            case 16:
            case 24:
            case 28:
                // States 16, 24 and 28 skip the l() range check, use plain h(), and never roll a
                // critical.
                if (player.getSprite().getBoxCount() >= 2 && victim.getBoxCount() >= 1 && canTouch(player, (byte) 1, victim, (byte) 0)) {
                    victim.c((byte) 4);
                    if (victim.m() != 1) {
                        victim.a(player.h(), this.randomInt(10), false);
                    }
                    this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                }
                break;
            case 29:
                if (victim.l() < player.l() + 8 && victim.l() > player.l() - 8 && player.getSprite().getBoxCount() >= 3 && victim.getBoxCount() >= 1 && canTouch(player, (byte) 1, victim, (byte) 0)) {
                    victim.c((byte) 4);
                    if (victim.m() != 1) {
                        victim.a(player.h() * (10 + this.comboCount) / 10, this.randomInt(10), this.rollCritical());
                    }
                    this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                }
                break;
            case 38:
                if (victim.l() < player.l() + 8 && victim.l() > player.l() - 8 && player.getSprite().getBoxCount() >= 2 && victim.getBoxCount() >= 1 && canTouch(player, (byte) 1, victim, (byte) 0)) {
                    victim.c((byte) 3);
                    if (victim.m() != 1) {
                        // State 38 doubles h() by shifting it left once.
                        victim.a(player.h() << 1, this.randomInt(10), this.rollCritical());
                    }
                    this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                }
                break;
            case 39:
                if (victim.l() < player.l() + 8 && victim.l() > player.l() - 8 && player.getSprite().getBoxCount() >= 3 && victim.getBoxCount() >= 1 && canTouch(player, (byte) 1, victim, (byte) 0)) {
                    victim.c((byte) 4);
                    if (victim.m() != 1) {
                        victim.a(player.h(), this.randomInt(10), this.rollCritical());
                    }
                    this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
                }
                break;
        }

        // 魔法攻击
        if (this.magic1Active && this.magicSprite1.getBoxCount() > 0
                && canHitActor(this.magicSprite1, (byte) 0, victim, (byte) 0)) {
            // Spell hits: spell 1 deals h() with c(3); spell 2 deals 3*h() with c(4); spells 3 and
            // 5 deal 5*h() with c(30); spells 4 and 6 deal 5*h() with c(31). Spells never roll
            // criticals. drawMap overlays lightSprite on actors whose getState() is 30 or 31.
            victim.c((byte) 3);
            if (victim.m() != 1) {
                victim.a(this.player.h(), this.randomInt(10), false);
            }
            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
        }
        if (this.magic2Active && this.magicSprite2.getBoxCount() > 0
                && canHitActor(this.magicSprite2, (byte) 0, victim, (byte) 0)) {
            victim.c((byte) 4);
            if (victim.m() != 1) {
                victim.a(this.player.h() * 3, this.randomInt(10), false);
            }
            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
        }
        if (this.magic3Active && this.magicSprite3.getBoxCount() > 0
                && canHitActor(this.magicSprite3, (byte) 0, victim, (byte) 0)) {
            victim.c((byte) 30);
            if (victim.m() != 1) {
                victim.a(this.player.h() * 5, this.randomInt(10), false);
            }
            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
        }
        if (this.magic5Active && this.magicSprite3.getBoxCount() > 0
                && canHitActor(this.magicSprite3, (byte) 0, victim, (byte) 0)) {
            victim.c((byte) 30);
            if (victim.m() != 1) {
                victim.a(this.player.h() * 5, this.randomInt(10), false);
            }
            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
        }
        if (this.magic4Active && this.magicSprite4.getBoxCount() > 0
                && canHitActor(this.magicSprite4, (byte) 0, victim, (byte) 0)) {
            victim.c((byte) 31);
            if (victim.m() != 1) {
                victim.a(this.player.h() * 5, this.randomInt(10), false);
            }
            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
        }
        if (this.magic6Active && this.magicSprite4.getBoxCount() > 0
                && canHitActor(this.magicSprite4, (byte) 0, victim, (byte) 0)) {
            victim.c((byte) 31);
            if (victim.m() != 1) {
                victim.a(this.player.h() * 5, this.randomInt(10), false);
            }
            this.showComboHit(victim.a(), victim.g(), victim.t(), victim.c());
        }
    }

    // 按 y 坐标插入绘制队列
    private void addDrawEntry(int unused) {
        // Inserts drawEntry before the first queued entry whose b is not smaller, or appends it at
        // the last position, so ties go in front of existing entries. On an empty queue the loop
        // inserts nothing, which is why updateWorld queues the player entry first. Example: b
        // values 10 and 20 with a new 15 give 10, 15, 20, and a new 25 is appended at k = 1.
        int k;
        for (k = 0; k < this.drawQueue.size(); ++k) {
            if (this.drawEntry.b <= ((DrawEntry) this.drawQueue.elementAt(k)).b) {
                this.drawQueue.insertElementAt(this.drawEntry, k);
                return;
            }

            if (k == this.drawQueue.size() - 1) {
                this.drawQueue.addElement(this.drawEntry);
                return;
            }
        }
    }

    /**
     * Draws the current mode. Every mode except 0 and 12 starts from drawMap. Mode 3 adds the
     * dialog box and portrait; 4, 5 and 13 add the sub-screen; 6 the game-over screen; 7 and 8 the
     * top band; 9 and 10 the curtain; 11 a banner.
     */
    public final void paint(Graphics g) {
        g.drawImage(this.playerImage, 0, 0, 0);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        switch (this.screenMode) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFF0000);
                g.drawRect(71, 238, 101, 6);
                g.setColor(0xFFFFFF);
                // loadStep doubled, so step 50 fills 100 pixels inside the 101-pixel frame.
                g.fillRect(73, 240, this.loadStep << 1, 3);
                break;
            case 1: {
                this.drawMap(g);
                this.drawDialog(g);
                this.drawDarkTop(g);
                break;
            }
            case 2: {
                this.drawMap(g);
                this.drawDialog(g);
                break;
            }
            case 3: {
                this.drawMap(g);
                this.drawDarkTop(g);
                if (dialogActive) {
                    BaseCanvas.a(g, dialogImage, 0, 320 - this.dialogImage.getHeight() - 1, 0);
                    BaseCanvas.a(g, this.dialogNameImage, 3, 263, 0);
                    if (this.game != null) {
                        // The first character of dialogLine picks the portrait. '村' and '队' draw
                        // headDialogB or headDialogC against the right edge, and '格' draws
                        // headDialogA at the left, each resting just above the dialog box. Other
                        // characters draw no portrait.
                        switch (this.dialogLine.charAt(0)) {
                            case '村':
                                BaseCanvas.a(g, this.headDialogB, 240 - this.headDialogB.getWidth(), 320 - this.dialogImage.getHeight() - this.headDialogB.getHeight(), 0);
                                break;
                            case '格':
                                BaseCanvas.a(g, this.headDialogA, 0, 320 - this.dialogImage.getHeight() - this.headDialogA.getHeight(), 0);
                                break;
                            case '队':
                                BaseCanvas.a(g, this.headDialogC, 240 - this.headDialogC.getWidth(), 320 - this.dialogImage.getHeight() - this.headDialogC.getHeight(), 0);
                                break;
                        }
                        game.drawDialogText(g, this.dialogLine, 0);
                    }
                }
                drawDialog(g);
                break;
            }
            case 4: {
                this.drawMap(g);
                subScene.paint(g);
                this.drawDialog(g);
                break;
            }
            case 5: {
                this.drawMap(g);
                this.subScene.paint(g);
                this.drawDialog(g);
                break;
            }
            case 6: {
                this.drawMap(g);
                // Tiles continueImage 40 times across y 80, then centres lostImage on x 120.
                for (int i = 0; i < 40; i++)
                    BaseCanvas.a(g, continueImage, i * continueImage.getWidth(), 80, 0);
                BaseCanvas.a(g, lostImage, 120 - lostImage.getWidth() / 2, 80, 0);
                // The left clip shows the top half of backImage; the right copy is drawn half its
                // height higher, so the same-sized clip shows its bottom half.
                g.setClip(5, 240, backImage.getWidth(), backImage.getHeight() / 2);
                BaseCanvas.a(g, backImage, 5, 240, 0);
                g.setClip(240 - backImage.getWidth() - 5, 240, backImage.getWidth(), backImage.getHeight() / 2);
                BaseCanvas.a(g, backImage, 240 - backImage.getWidth() - 5, 240 - backImage.getHeight() / 2, 0);
                this.drawDialog(g);
                break;
            }
            case 7: {
                this.drawMap(g);
                this.drawDarkTop(g);
                this.drawDialog(g);
                break;
            }
            case 8: {
                this.drawMap(g);
                this.drawDarkTop(g);
                drawDialog(g);
                break;
            }
            case 9: {
                this.drawMap(g);
                this.drawDarkBorder(g);
                this.drawDialog(g);
                break;
            }
            case 10: {
                this.drawMap(g);
                this.drawDarkBorder(g);
                this.drawDialog(g);
                break;
            }
            case 11: { // 通关界面
                this.drawMap(g);
                g.setColor(0);
                g.fillRect(0, 40, 240, 100);
                g.setColor(0xffffff);
                game.drawText(g, "已通关，按任意键返回主菜单", 10, 80, 0);
                break;
            }
            case 12: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                game.paintInfo(g);
                g.setColor(0xffffff);
                g.drawString("返回", 240 - 20 - 20, 320 - 15 - 15, 0);
                break;
            }
            case 13:
                this.drawMap(g);
                subScene.paint(g);
                this.drawDialog(g);
                break;
            default:
                break;
        }
    }

    // Sprite的某一画面
    public final void drawSpriteCell(Graphics g, Image image, int x, int y, int iw, int idx) {
        // Shows one 16×16 cell of a sheet with iw cells per row by clipping to the cell and
        // offsetting the image. Example: idx 9 with iw 7 is column 2, row 1, so the image shifts
        // 32 left and 16 up. The clip is then reset to the full screen.
        g.setClip(x, y, 16, 16);
        BaseCanvas.a(g, image, x - (idx % iw << 4), y - (idx / iw << 4), 0);
        g.setClip(0, 0, 240, 320);
    }

    // 绘制单个数字格
    private void drawDigitCell(Graphics g,
                               Image image,
                               int x,
                               int y,
                               int columnCount,
                               int index,
                               int w,
                               int h) {
        // Shows one w×h digit cell: column index % 10 and row index / 10 of the strip. Example:
        // index 7 with w 8 shifts the image 56 pixels left. The clip is reset afterwards.
        g.setClip(x, y, w, h);
        BaseCanvas.a(g, image, x - index % 10 * w, y - index / 10 * h, 0);
        g.setClip(0, 0, 240, 320);
    }

    // 绘制黑边
    private void drawDarkBorder(Graphics g) {
        // Curtain: a top band 16*loadStep pixels tall and a bottom band from 280 - 16*loadStep
        // down to 320. At loadStep 10 the two bands cover the screen; at 0 only the bottom 40
        // pixels stay black.
        g.setColor(0);
        g.fillRect(0, 0, 240, this.loadStep << 4);
        g.fillRect(0, 280 - (this.loadStep << 4), 240, (this.loadStep << 4) + 40);
    }

    /**
     * Black band loadStep * 10 pixels tall, 0 to 50 across modes 7 and 8.
     */
    private void drawDarkTop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, this.loadStep * 10);
    }

    // 显示地图及地图上面的精灵和界面
    private void drawMap(Graphics g) {
        // The buffer's x wraps scrollPixelX at the buffer width, and the second copy sits one
        // buffer width to the right. With viewHalfW 8 the period is 64 units, so a scrollPixelX of
        // 70 leaves 6, times 16 >> 2 = 4, giving 24 pixels; the copies land at -32 and 224.
        BaseCanvas.a(g,
                this.mapBuffer,
                -8 - this.scrollPixelX % (2 * this.viewHalfW << 2) * (this.tileWidth >> this.shiftX),
                0 * (this.tileHeight >> this.shiftY) + this.yOffset,
                0);

        BaseCanvas.a(g,
                this.mapBuffer,
                -8 - this.scrollPixelX % (2 * this.viewHalfW << 2) * (this.tileWidth >> this.shiftX) + 2 * this.viewHalfW * this.tileWidth,
                0 * (this.tileHeight >> this.shiftY) + this.yOffset,
                0);

        // Stage 1 only: fireSprite is drawn on each visible cell whose e[1] value is 0, 16 and 19
        // pixels into the cell, and k() is called once per frame after the loop.
        switch (this.game.stage) {
            case 1:
                if (this.fireSprite != null) {
                    for (int y = 0 + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; y < this.viewHalfH + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; ++y) {
                        for (int x = 0 + (this.cameraPos[0] >> this.shiftX) - this.viewHalfW; x < this.viewHalfW + (this.cameraPos[0] >> this.shiftX); ++x) {
                            if (this.tileMap.e[1][x][y] == 0) {
                                this.fireSprite.a(this.originX - (this.cameraPos[0] * this.tileWidth >> this.shiftX) + x * this.tileWidth + 16, this.originY - (this.cameraPos[1] * this.tileHeight >> this.shiftY) + y * this.tileHeight + 19);
                                this.fireSprite.a(g);
                            }
                        }
                    }

                    this.fireSprite.k();
                }
                break;
        }
        g.setClip(0, 0, 240, 320);
        // A pending flash paints the screen black and uses one flashTimer count per frame.
        if (this.flashTimer > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            --this.flashTimer;
        }

        if (this.darkScreen) {
            if (g.getColor() != 0) {
                g.setColor(0);
            }
            g.fillRect(0, 0, 240, 320);
        }
        // 传送门动画绘制
        this.gateSprite.a(this.originX - (this.cameraPos[0] * this.tileWidth >> this.shiftX) + (this.triggerCell[0] * this.tileWidth >> this.shiftX) + 20, 230);
        // The gate's x follows triggerCell[0] through the camera conversion plus 20, and its y is
        // fixed at 230.
        this.gateSprite.k();
        this.gateSprite.a(g);
        // Walks the sorted queue. With only the player entry present, the first branch draws the
        // player. Otherwise each entry's c picks the list and its a picks the index: 3 is the
        // player, 0 fieldObjects, 2 dropItems, 4 sideObjects, 5 npcs.
        for (int i = 0; i < this.drawQueue.size(); i += 1) {
            if (this.drawQueue.size() < 2) {
                this.player.draw(g);
                // hudSprite copies the player sprite's h(), frame, position and transform, so it
                // draws exactly over it.
                this.hudSprite.b((byte) getActorSprite(-1).h());
                this.hudSprite.c((byte) getActorSprite(-1).getFrame());
                this.hudSprite.a(getActorSprite(-1).getX(), getActorSprite(-1).getY());
                this.hudSprite.setTransform((byte) getActorSprite(-1).getTransform());
                this.hudSprite.a(g);
            } else {
                if (((DrawEntry) this.drawQueue.elementAt(i)).c == 3) {
                    this.player.draw(g);
                    this.hudSprite.b((byte) getActorSprite(-1).h());
                    this.hudSprite.c((byte) getActorSprite(-1).getFrame());
                    this.hudSprite.a(getActorSprite(-1).getX(), getActorSprite(-1).getY());
                    this.hudSprite.setTransform((byte) getActorSprite(-1).getTransform());
                    this.hudSprite.a(g);
                    // In player states 3 and 4, player frames 1 to 4 show pkSprite with c(0) to
                    // c(3) at the player.
                    switch (this.player.state) {
                        case 3:
                        case 4:
                            switch (this.player.getFrame()) {
                                case 1:
                                    this.pkSprite.c((byte) 0);
                                    this.pkSprite.a(this.player.u(), this.player.v());
                                    this.pkSprite.a(g);
                                    break;
                                case 2:
                                    this.pkSprite.c((byte) 1);
                                    this.pkSprite.a(this.player.u(), this.player.v());
                                    this.pkSprite.a(g);
                                    break;
                                case 3:
                                    this.pkSprite.c((byte) 2);
                                    this.pkSprite.a(this.player.u(), this.player.v());
                                    this.pkSprite.a(g);
                                    break;
                                case 4:
                                    this.pkSprite.c((byte) 3);
                                    this.pkSprite.a(this.player.u(), this.player.v());
                                    this.pkSprite.a(g);
                            }
                    }
                } else if (((DrawEntry) this.drawQueue.elementAt(i)).c == 0) {
                    Updatable field = (Updatable) this.fieldObjects.elementAt(((DrawEntry) this.drawQueue.elementAt(i)).a);
                    if (field.isAlive()) {
                        field.draw(g);
                        if (field.getState() == 30) {
                            if (this.lightSprite.h() != 0) {
                                this.lightSprite.b((byte) 0);
                            }
                            this.lightSprite.c(field.getFrame());
                            this.lightSprite.a(field.u(), field.v());
                            this.lightSprite.a(g);
                        } else if (field.getState() == 31) {
                            if (this.lightSprite.h() != 1) {
                                this.lightSprite.b((byte) 1);
                            }
                            this.lightSprite.c(field.getFrame());
                            this.lightSprite.a(field.u(), field.v());
                            this.lightSprite.a(g);
                        }

                        if (field.getState() == 3 || field.getState() == 4) {
                            switch (field.getFrame()) {
                                case 1:
                                    this.pkSprite.c((byte) 0);
                                    this.pkSprite.a(field.u(), field.v());
                                    this.pkSprite.a(g);
                                    // Hit numbers rise with the frame: 20, 30 and 40 pixels above
                                    // n(0) for frames 1, 2 and 3. Frame 4 shows only the pkSprite.
                                    this.drawHitNumber(g, field.getDamage(), field.u(), field.n(0) - 20, field.isCritical());
                                    break;
                                case 2:
                                    this.pkSprite.c((byte) 1);
                                    this.pkSprite.a(field.u(), field.v());
                                    this.pkSprite.a(g);
                                    this.drawHitNumber(g, field.getDamage(), field.u(), field.n(0) - 30, field.isCritical());
                                    break;
                                case 3:
                                    this.pkSprite.c((byte) 2);
                                    this.pkSprite.a(field.u(), field.v());
                                    this.pkSprite.a(g);
                                    this.drawHitNumber(g, field.getDamage(), field.u(), field.n(0) - 40, field.isCritical());
                                    break;
                                case 4:
                                    this.pkSprite.c((byte) 3);
                                    this.pkSprite.a(field.u(), field.v());
                                    this.pkSprite.a(g);
                            }
                        }
                    }
                } else if (((DrawEntry) this.drawQueue.elementAt(i)).c == 2) {
                    ItemDrop drop = (ItemDrop) this.dropItems.elementAt(((DrawEntry) this.drawQueue.elementAt(i)).a);
                    this.propSprite.a(this.originX - (this.cameraPos[0] * this.tileWidth >> this.shiftX) + (drop.getX() * this.tileWidth >> this.shiftX), this.originY - (this.cameraPos[1] * this.tileHeight >> this.shiftY) + (drop.getY() * this.tileHeight >> this.shiftY) + 4 + this.yOffset);
                    this.propSprite.b((byte) GameData.itemStats[drop.getId()][0]);
                    // Each drop keeps its own frame counter, wrapping at propSprite's frame count,
                    // so drops animate separately while sharing one sprite.
                    drop.setFrame((byte) ((drop.getFrame() + 1) % this.propSprite.getFrameCount()));
                    this.propSprite.c(drop.getFrame());
                    this.propSprite.a(g);
                } else if (((DrawEntry) this.drawQueue.elementAt(i)).c == 4) {
                    Updatable side = (Updatable) this.sideObjects.elementAt(((DrawEntry) this.drawQueue.elementAt(i)).a);
                    if (side.getState() == 30) {
                        if (this.lightSprite.h() != 0) {
                            this.lightSprite.b((byte) 0);
                        }
                        this.lightSprite.c(side.getFrame());
                        this.lightSprite.a(side.u(), side.v());
                        this.lightSprite.a(g);
                    } else if (side.getState() == 31) {
                        if (this.lightSprite.h() != 1) {
                            this.lightSprite.b((byte) 1);
                        }
                        this.lightSprite.c(side.getFrame());
                        this.lightSprite.a(side.u(), side.v());
                        this.lightSprite.a(g);
                    }
                    if (side.isAlive()) {
                        side.draw(g);
                    }

                    if (side.getState() == 3 || side.getState() == 4) {
                        switch (side.getFrame()) {
                            case 1:
                                this.pkSprite.c((byte) 0);
                                this.pkSprite.a(side.u(), side.v());
                                this.pkSprite.a(g);
                                this.drawHitNumber(g, side.getDamage(), side.u(), side.n(0) - 20, side.isCritical());
                                break;
                            case 2:
                                this.pkSprite.c((byte) 1);
                                this.pkSprite.a(side.u(), side.v());
                                this.pkSprite.a(g);
                                this.drawHitNumber(g, side.getDamage(), side.u(), side.n(0) - 30, side.isCritical());
                                break;
                            case 3:
                                this.pkSprite.c((byte) 2);
                                this.pkSprite.a(side.u(), side.v());
                                this.pkSprite.a(g);
                                this.drawHitNumber(g, side.getDamage(), side.u(), side.n(0) - 40, side.isCritical());
                                break;
                            case 4:
                                this.pkSprite.c((byte) 3);
                                this.pkSprite.a(side.u(), side.v());
                                this.pkSprite.a(g);
                        }
                    }
                } else if (((DrawEntry) this.drawQueue.elementAt(i)).c == 5) {
                    Display npc = (Display) this.npcs.elementAt(((DrawEntry) this.drawQueue.elementAt(i)).a);
                    npc.draw(g);
                }
            }
        }

        // 敌人头像血条
        if (this.hitTimer > 0) {
            // Drawn only while barValue is positive. Twelve middle pieces 6 pixels apart follow
            // the left cap at x 156, and the right cap sits against the screen edge. A three-line
            // fill maxBarWidth(barValue) long follows, and numberValue appears as one or two
            // digits.
            if (this.barValue > 0) {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(this.headEnemyCenter, 156 + this.headEnemyLeft.getWidth() + i * 6, 0, 0);
                }
                g.drawImage(this.headEnemyLeft, 156, 0, 0);
                g.drawImage(this.headEnemyRight, 240 - this.headEnemyRight.getWidth(), 0, 0);
                this.headEnemySprite.a(g);
                g.setColor(2819840);
                g.drawRect(this.headEnemySprite.d(1) - 1, this.headEnemySprite.e(1), this.headEnemySprite.f(1) + 2, this.headEnemySprite.g(1) - 1);
                g.setColor(15354681);
                g.drawLine(this.headEnemySprite.d(1), this.headEnemySprite.e(1) + 1, this.headEnemySprite.d(1) + maxBarWidth(this.barValue), this.headEnemySprite.e(1) + 1);
                g.setColor(13383465);
                g.drawLine(this.headEnemySprite.d(1), this.headEnemySprite.e(1) + 2, this.headEnemySprite.d(1) + maxBarWidth(this.barValue), this.headEnemySprite.e(1) + 2);
                g.setColor(11345949);
                g.drawLine(this.headEnemySprite.d(1), this.headEnemySprite.e(1) + 3, this.headEnemySprite.d(1) + maxBarWidth(this.barValue), this.headEnemySprite.e(1) + 3);

                if (this.numberValue >= 10) {
                    this.drawDigitCell(g, this.numberImage, this.headEnemySprite.d(0), this.headEnemySprite.e(0), 10, this.numberValue / 10, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
                    this.drawDigitCell(g, this.numberImage, this.headEnemySprite.d(0) + this.numberImage.getWidth() / 10, this.headEnemySprite.e(0), 10, this.numberValue % 10, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
                } else {
                    this.drawDigitCell(g, this.numberImage, this.headEnemySprite.d(0), this.headEnemySprite.e(0), 10, this.numberValue % 10, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
                }
            }
            g.setClip(0, 0, 240, 320);
        }

        // hits-number 打击数
        if (this.comboCount > 99) {
            g.drawImage(this.hitsImage, this.hitBoxX + 6, this.hitBoxY + 8, 0);
            this.drawDigitCell(g, this.hitsNumberImage, this.hitBoxX + 11, this.hitBoxY + 6, 10, this.comboCount % 1000 / 100, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
            this.drawDigitCell(g, this.hitsNumberImage, this.hitBoxX + 22, this.hitBoxY + 6, 10, this.comboCount % 100 / 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
            this.drawDigitCell(g, this.hitsNumberImage, this.hitBoxX + 33, this.hitBoxY + 6, 10, this.comboCount % 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
        } else if (this.comboCount > 9) {
            g.drawImage(this.hitsImage, this.hitBoxX + 6, this.hitBoxY + 8, 0);
            this.drawDigitCell(g, this.hitsNumberImage, this.hitBoxX + 22, this.hitBoxY + 6, 10, this.comboCount % 100 / 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
            this.drawDigitCell(g, this.hitsNumberImage, this.hitBoxX + 33, this.hitBoxY + 6, 10, this.comboCount % 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
        } else if (this.comboCount > 1) {
            g.drawImage(this.hitsImage, this.hitBoxX + 6, this.hitBoxY + 8, 0);
            this.drawDigitCell(g, this.hitsNumberImage, this.hitBoxX + 33, this.hitBoxY + 6, 10, this.comboCount % 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
        }

        // Counter drawn at fixed coordinates 126, 88, independent of hitBoxX and hitBoxY.
        if (this.comboCount > 99) {
            g.drawImage(this.hitsImage, 126, 88, 0);
            this.drawDigitCell(g, this.hitsNumberImage, 131, 86, 10, this.comboCount % 1000 / 100, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
            this.drawDigitCell(g, this.hitsNumberImage, 142, 86, 10, this.comboCount % 100 / 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
            this.drawDigitCell(g, this.hitsNumberImage, 153, 86, 10, this.comboCount % 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
        } else if (this.comboCount > 9) {
            g.drawImage(this.hitsImage, 126, 88, 0);
            this.drawDigitCell(g, this.hitsNumberImage, 142, 86, 10, this.comboCount % 100 / 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
            this.drawDigitCell(g, this.hitsNumberImage, 153, 86, 10, this.comboCount % 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
        } else if (this.comboCount > 1) {
            g.drawImage(this.hitsImage, 126, 88, 0);
            this.drawDigitCell(g, this.hitsNumberImage, 153, 86, 10, this.comboCount % 10, this.hitsNumberImage.getWidth() / 10, this.hitsNumberImage.getHeight());
        }
        // Effects whose sprite is on the wrong variant switch on one frame and start drawing on
        // the next; each advances with k() and clears its flag on its last frame.
        if (this.levelUpActive) {
            if (this.levelUpSprite.h() != 0) {
                this.levelUpSprite.b((byte) 0);
            } else {
                this.levelUpSprite.k();
                this.levelUpSprite.a(g);
                if (this.levelUpSprite.getFrame() == this.levelUpSprite.getFrameCount() - 1) {
                    this.levelUpActive = false;
                }
            }
        }

        if (this.magic1Active) {
            this.magicSprite1.k();
            this.magicSprite1.a(g);
            if (this.magicSprite1.getFrame() == this.magicSprite1.getFrameCount() - 1) {
                this.magic1Active = false;
            }
        }
        if (this.magic2Active) {
            this.magicSprite2.k();
            this.magicSprite2.a(g);
            if (this.magicSprite2.getFrame() == this.magicSprite2.getFrameCount() - 1) {
                this.magic2Active = false;
            }
        }
        // magic3 and magic5 share magicSprite3 with variants 0 and 1; magic4 and magic6 share
        // magicSprite4 the same way.
        if (this.magic3Active) {
            if (this.magicSprite3.h() != 0) {
                this.magicSprite3.b((byte) 0);
            } else {
                this.magicSprite3.k();
                this.magicSprite3.a(g);
                if (this.magicSprite3.getFrame() == this.magicSprite3.getFrameCount() - 1) {
                    this.magic3Active = false;
                }
            }
        }
        if (this.magic5Active) {
            if (this.magicSprite3.h() != 1) {
                this.magicSprite3.b((byte) 1);
            } else {
                this.magicSprite3.k();
                this.magicSprite3.a(g);
                if (this.magicSprite3.getFrame() == this.magicSprite3.getFrameCount() - 1) {
                    this.magic5Active = false;
                }
            }
        }
        if (this.magic4Active) {
            if (this.magicSprite4.h() != 0) {
                this.magicSprite4.b((byte) 0);
            } else {
                this.magicSprite4.k();
                this.magicSprite4.a(g);
                if (this.magicSprite4.getFrame() == this.magicSprite4.getFrameCount() - 1) {
                    this.magic4Active = false;
                }
            }
        }
        if (this.magic6Active) {
            if (this.magicSprite4.h() != 1) {
                this.magicSprite4.b((byte) 1);
            } else {
                this.magicSprite4.k();
                this.magicSprite4.a(g);
                if (this.magicSprite4.getFrame() == this.magicSprite4.getFrameCount() - 1) {
                    this.magic6Active = false;
                }
            }
        }
        // 状态栏
        if (faceSprite != null) {
            // Health (index 1), mana (2), experience (3) and power (8) each get an outline from
            // faceSprite's d, e, f and g for that index, plus three lines filled to a scaled
            // width. Indexes 4 to 7 hold the status icons, and index 0 holds the player's c()
            // value as one or two digits.
            BaseCanvas.a(g, this.statusBarImage, 0, 320 - this.statusBarImage.getHeight(), 0);
            g.setColor(0);
            g.drawRect(this.faceSprite.d(1), this.faceSprite.e(1), this.faceSprite.f(1), this.faceSprite.g(1) - 1);
            g.setColor(15480092);
            g.drawLine(this.faceSprite.d(1), this.faceSprite.e(1) + 1, this.faceSprite.d(1) + this.healthBarWidth(this.player.g()), this.faceSprite.e(1) + 1);
            g.setColor(13179911);
            g.drawLine(this.faceSprite.d(1), this.faceSprite.e(1) + 2, this.faceSprite.d(1) + this.healthBarWidth(this.player.g()), this.faceSprite.e(1) + 2);
            g.setColor(8193818);
            g.drawLine(this.faceSprite.d(1), this.faceSprite.e(1) + 3, this.faceSprite.d(1) + this.healthBarWidth(this.player.g()), this.faceSprite.e(1) + 3);

            g.setColor(0);
            g.drawRect(this.faceSprite.d(2), this.faceSprite.e(2), this.faceSprite.f(2), this.faceSprite.g(2) - 1);
            g.setColor(35554);
            g.drawLine(this.faceSprite.d(2), this.faceSprite.e(2) + 1, this.faceSprite.d(2) + this.manaBarWidth(this.player.getMana()), this.faceSprite.e(2) + 1);
            g.setColor(26573);
            g.drawLine(this.faceSprite.d(2), this.faceSprite.e(2) + 2, this.faceSprite.d(2) + this.manaBarWidth(this.player.getMana()), this.faceSprite.e(2) + 2);
            g.setColor(18851);
            g.drawLine(this.faceSprite.d(2), this.faceSprite.e(2) + 3, this.faceSprite.d(2) + this.manaBarWidth(this.player.getMana()), this.faceSprite.e(2) + 3);

            g.setColor(0);
            g.drawRect(this.faceSprite.d(3), this.faceSprite.e(3), this.faceSprite.f(3), this.faceSprite.g(3) - 1);
            g.setColor(16777166);
            g.drawLine(this.faceSprite.d(3), this.faceSprite.e(3) + 1, this.faceSprite.d(3) + this.expBarWidth(this.player.getExpPercent()), this.faceSprite.e(3) + 1);
            g.setColor(16766829);
            g.drawLine(this.faceSprite.d(3), this.faceSprite.e(3) + 2, this.faceSprite.d(3) + this.expBarWidth(this.player.getExpPercent()), this.faceSprite.e(3) + 2);
            g.setColor(16031285);
            g.drawLine(this.faceSprite.d(3), this.faceSprite.e(3) + 3, this.faceSprite.d(3) + this.expBarWidth(this.player.getExpPercent()), this.faceSprite.e(3) + 3);

            g.setColor(0);
            g.drawRect(this.faceSprite.d(8), this.faceSprite.e(8), this.faceSprite.f(8), this.faceSprite.g(8) - 1);
            g.setColor(9627483);
            g.drawLine(this.faceSprite.d(8), this.faceSprite.e(8) + 1, this.faceSprite.d(8) + this.powerBarWidth(this.player.getPower()), this.faceSprite.e(8) + 1);
            g.setColor(6081805);
            g.drawLine(this.faceSprite.d(8), this.faceSprite.e(8) + 2, this.faceSprite.d(8) + this.powerBarWidth(this.player.getPower()), this.faceSprite.e(8) + 2);
            g.setColor(44110);
            g.drawLine(this.faceSprite.d(8), this.faceSprite.e(8) + 3, this.faceSprite.d(8) + this.powerBarWidth(this.player.getPower()), this.faceSprite.e(8) + 3);

            BaseCanvas.a(g, this.statIcon, this.faceSprite.d(4) - 1, this.faceSprite.e(4) - 1, 0);
            BaseCanvas.a(g, this.statIcon, this.faceSprite.d(5) - 1, this.faceSprite.e(5) - 1, 0);
            BaseCanvas.a(g, this.statIcon, this.faceSprite.d(6) - 1, this.faceSprite.e(6) - 1, 0);
            BaseCanvas.a(g, this.statIcon, this.faceSprite.d(7) - 1, this.faceSprite.e(7) - 1, 0);

            // Each icon is a 16×16 cell of statIconSmall, 5 cells per row, chosen by
            // GameState.getStatusIcon for the matching flag.
            this.drawSpriteCell(g, this.statIconSmall, this.faceSprite.d(4), this.faceSprite.e(4), 5, GameState.getStatusIcon(this.player.poisoned));
            this.drawSpriteCell(g, this.statIconSmall, this.faceSprite.d(5), this.faceSprite.e(5), 5, GameState.getStatusIcon(this.player.frozen));
            this.drawSpriteCell(g, this.statIconSmall, this.faceSprite.d(6), this.faceSprite.e(6), 5, GameState.getStatusIcon(this.player.silenced));
            this.drawSpriteCell(g, this.statIconSmall, this.faceSprite.d(7), this.faceSprite.e(7), 5, GameState.getStatusIcon(this.player.sealed));
            if (this.player.c() >= 10) {
                this.drawDigitCell(g, this.numberImage, this.faceSprite.d(0), this.faceSprite.e(0), 10, this.player.c() / 10, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
                this.drawDigitCell(g, this.numberImage, this.faceSprite.d(0) + this.numberImage.getWidth() / 10, this.faceSprite.e(0), 10, this.player.c() % 10, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
            } else {
                this.drawDigitCell(g, this.numberImage, this.faceSprite.d(0), this.faceSprite.e(0), 10, this.player.c() % 10, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
            }
            this.faceSprite.a(g);
        }
        g.setClip(0, 0, 240, 320);

        // 快捷键栏
        BaseCanvas.a(g, this.keyImage0, 0, 0, 0);
        // Two quick-item frames are built from pieces at x 0 and 26. The star and pound items show
        // their icon and count only when one is assigned and the inventory holds at least one of
        // it.
        for (int i = 0; i < 5; i++) {
            BaseCanvas.a(g, this.keyImage1, 5 + i * 3, 0, 0);
        }
        BaseCanvas.a(g, this.keyImage2, 19, 0, 0);
        BaseCanvas.a(g, this.keyImage0, 26, 0, 0);
        for (int i = 0; i < 5; i++) {
            BaseCanvas.a(g, this.keyImage1, 31 + i * 3, 0, 0);
        }
        BaseCanvas.a(g, this.keyImage2, 45, 0, 0);
        if (this.player.getStarItem() > 0 && this.player.getItemCount(this.player.getStarItem()) > 0) {
            this.drawSpriteCell(g, this.propImage, 5, 5, 7, GameData.itemStats[this.player.getStarItem()][0]);
            this.drawNumberImage(g, this.numberImage2, 0, 13, 12, this.player.getItemCount(this.player.getStarItem()), 0);
        }
        if (this.player.getPoundItem() > 0 && this.player.getItemCount(this.player.getPoundItem()) > 0) {
            this.drawSpriteCell(g, this.propImage, 31, 5, 7, GameData.itemStats[this.player.getPoundItem()][0]);
            this.drawNumberImage(g, this.numberImage2, 26, 13, 12, this.player.getItemCount(this.player.getPoundItem()), 0);
        }
        BaseCanvas.a(g, this.keyStarImage, 0 + 16, 0, 0);
        BaseCanvas.a(g, this.keyPoundImage, 1 + 41, 0, 0);
        g.setClip(0, 0, 240, 320);
        if (this.critActive) {
            // The critical effect starts playing on the first frame after critActive is set and is
            // advanced with k() on later frames. It stops, clearing critActive, on its last frame.
            if (!this.pk1Sprite.playing) {
                this.pk1Sprite.setPlaying(true);
            } else {
                this.pk1Sprite.k();
            }
            this.pk1Sprite.a(g);
            if (this.pk1Sprite.getFrame() == this.pk1Sprite.getFrameCount() - 1) {
                this.pk1Sprite.setPlaying(false);
                this.critActive = false;
            }
        }
        // Only endingFlag 2 adds a layer: the sky sprite, when it was loaded.
        switch (this.endingFlag) {
            case 0:
            case 1:
                return;
            case 2:
                if (this.skySprite != null) {
                    this.skySprite.a(g);
                    this.skySprite.k();
                }
                return;
            default:
                return;
        }
    }

    // 显示提示消息
    private void drawDialog(Graphics g) {
        // Shows the toast while its timer runs: tellImage tiled 40 times across y 32, with the
        // text centred by assuming 12 pixels per character. A 4-character message starts at x 96.
        g.setClip(0, 0, 240, 320);
        if (this.statusMessageTimer > 0) {
            for (int i = 0; i < 40; i++) {
                BaseCanvas.a(g, tellImage, 0 + tellImage.getWidth() * i, 32, 0);
            }
            this.game.drawText(g, this.statusMessage, 240 / 2 - (this.statusMessage.length() * 12 >> 1), 32 + 5, 0);
        }
    }

    /**
     * Criticals use the second digit strip and show double the value; the number is centred on x
     * with anchor 1.
     */
    private void drawHitNumber(Graphics g, int value, int x, int y, boolean critical) {
        if (critical) {
            this.drawNumberImage(g, this.hitsNumberImageB, x, y, 10, value * 2, 1);
        } else {
            this.drawNumberImage(g, this.hitsNumberImage, x, y, 10, value, 1);
        }
    }

    /**
     * Draws a positive number of up to five digits, keeping the last five of larger values; 0 and
     * negatives draw nothing. The anchor shifts the start by 0, -1 or -2 half-widths and
     * half-heights: 1 centres horizontally, 2 right-aligns, 3 to 5 also raise the number by half
     * its height, and 6 to 8 right-align and raise it by a full height. Example: 123 with 8-pixel
     * digits and anchor 1 draws at x - 12, x - 4 and x + 4.
     */
    public final void drawNumberImage(Graphics g, Image img, int x, int y, int width, int number, int anchor) {
        int dx = 0, dy = 0;
        int per = img.getWidth() / width;
        int ch = img.getHeight();
        switch (anchor) {
            case 0:
                dx = 0;
                dy = 0;
                break;
            case 1:
                dx = -1;
                dy = 0;
                break;
            case 2:
                dx = -2;
                dy = 0;
                break;
            case 3:
                dx = 0;
                dy = -1;
                break;
            case 4:
                dx = -1;
                dy = -1;
                break;
            case 5:
                dx = -2;
                dy = -1;
                break;
            case 6:
            case 7:
            case 8:
                dx = -2;
                dy = -2;
                break;
        }
        if (number > 9999) {
            dx = dx * (per * 5 / 2);
            dy = dy * (ch / 2);
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 10000 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 1000 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 100 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 10 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number % 10, img.getWidth() / width, img.getHeight());
        } else if (number > 999) {
            dx = dx * (per * 4 / 2);
            dy = dy * (ch / 2);
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 1000 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 100 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 10 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number % 10, img.getWidth() / width, img.getHeight());
        } else if (number > 99) {
            dx = dx * (per * 3 / 2);
            dy = dy * (ch / 2);
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 100 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 10 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number % 10, img.getWidth() / width, img.getHeight());
        } else if (number > 9) {
            dx = dx * (per * 2 / 2);
            dy = dy * (ch / 2);
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number / 10 % 10, img.getWidth() / width, img.getHeight());
            dx = dx + per;
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number % 10, img.getWidth() / width, img.getHeight());
        } else if (number > 0) {
            dx = dx * (per * 1 / 2);
            dy = dy * (ch / 2);
            this.drawDigitCell(g, img, x + dx, y + dy, 10, number % 10, img.getWidth() / width, img.getHeight());
        }
    }

    /**
     * Public access to scaleBar for other screens.
     */
    public static int scaleValue(int value, int max, int length) {
        return scaleBar(value, max, length);
    }

    private int healthBarWidth(int value) {
        return scaleBar(value, this.player.t(), 67);
    }

    private int manaBarWidth(int value) {
        return scaleBar(value, this.player.getMaxMana(), 68);
    }

    private int expBarWidth(int value) {
        return scaleBar(value, 100, 60);
    }

    private int powerBarWidth(int value) {
        return scaleBar(value, this.player.getMaxPower(), 79);
    }

    private int maxBarWidth(int value) {
        return scaleBar(value, this.barMax, 40);
    }

    /**
     * Scales value out of max onto length with 8 fractional bits, truncating: 50 of 100 on 67
     * gives 12800 * 67 / 100 = 8576, and 8576 >> 8 = 33. A max of 0 throws ArithmeticException,
     * and value * 256 * length must fit in an int.
     */
    private static int scaleBar(int value, int max, int length) {
        return (value << 8) * length / max >> 8;
    }

    /**
     * Turning it on collects garbage first; in every case the field ends equal to on.
     */
    public final void setDarkScreen(boolean on) {
        if (on) {
            System.gc();
            this.darkScreen = on;
        } else if (this.darkScreen) {
            this.darkScreen = on;
        }
    }

    /**
     * Both branches leave effectAnimA equal to on; setEffectB follows the same rule.
     */
    public final void setEffectA(boolean on) {
        if (on) {
            this.effectAnimA = on;
        } else if (this.effectAnimA) {
            this.effectAnimA = on;
        }
    }

    public final void setEffectB(boolean on) {
        if (on) {
            this.effectAnimB = on;
        } else if (this.effectAnimB) {
            this.effectAnimB = on;
        }
    }

    /**
     * Draws tile tileID into cell (col, row) through a one-cell clip. The buffer origin is originX
     * minus the build-time camera column in pixels, minus whole buffer widths taken from
     * tileOffset and renderColumn. Ids above 1000 are animated, and the matching animatedTiles row
     * supplies the sheet index from column 1 or 2. Other ids of 0 or more index the tileset
     * directly, with tileset width / tileWidth tiles per row. Example: a 160-pixel tileset of
     * 16-pixel tiles has 10 per row, so id 23 is column 3, row 2.
     */
    private void drawTileAt(Graphics g, int tileID, int col, int row) {
        this.mapDrawX = this.originX - (this.renderCameraX >> this.shiftX) * this.tileWidth - this.tileOffset / (2 * this.viewHalfW + 1) * (2 * this.viewHalfW) * this.tileWidth - this.renderColumn * (2 * this.viewHalfW) * this.tileWidth;
        this.mapDrawY = this.originY - (this.renderCameraY >> this.shiftY) * this.tileHeight;
        g.setClip(this.mapDrawX + col * this.tileWidth, this.mapDrawY + row * this.tileHeight, this.tileWidth, this.tileHeight);
        if (tileID > 1000) {
            for (int k = 0; k < this.tileMap.animatedTiles.length; ++k) {
                if (tileID == this.tileMap.animatedTiles[k][3]) {
                    if (this.mapFlip > 10) {
                        BaseCanvas.a(g, this.tileset, this.mapDrawX + col * this.tileWidth - this.tileMap.animatedTiles[k][1] % (this.tileset.getWidth() / this.tileWidth) * this.tileWidth, this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + row * this.tileHeight - this.tileMap.animatedTiles[k][1] / (this.tileset.getWidth() / this.tileWidth) * this.tileHeight, 0);
                    } else {
                        BaseCanvas.a(g, this.tileset, this.originX - (cameraPos[0] * this.tileWidth >> this.shiftX) + col * this.tileWidth - this.tileMap.animatedTiles[k][2] % (this.tileset.getWidth() / this.tileWidth) * this.tileWidth, this.originY - (cameraPos[1] * this.tileHeight >> this.shiftY) + row * this.tileHeight - this.tileMap.animatedTiles[k][2] / (this.tileset.getWidth() / this.tileWidth) * this.tileHeight, 0);
                    }
                }
            }
            return;
        }
        if (tileID > -1) {
            BaseCanvas.a(g, this.tileset, this.mapDrawX + col * this.tileWidth - tileID % (this.tileset.getWidth() / this.tileWidth) * this.tileWidth, this.mapDrawY + row * this.tileHeight - tileID / (this.tileset.getWidth() / this.tileWidth) * this.tileHeight, 0);
        }
    }

    /**
     * Draws a newly exposed right-hand column. Its x origin drops by whole buffer widths
     * (2*viewHalfW tiles) as tileOffset grows, plus one more buffer width and one tile width.
     */
    private void drawTileRight(Graphics g, int tileID, int col, int row) {
        this.mapDrawX = this.originX - (this.renderCameraX >> this.shiftX) * this.tileWidth - (this.tileOffset - 1) / (2 * this.viewHalfW) * (2 * this.viewHalfW) * this.tileWidth - 2 * this.viewHalfW * this.tileWidth - this.tileWidth;
        this.mapDrawY = this.originY - (this.renderCameraY >> this.shiftY) * this.tileHeight;
        g.setClip(this.mapDrawX + col * this.tileWidth, this.mapDrawY + row * this.tileHeight, this.tileWidth, this.tileHeight);
        if (tileID > -1) {
            BaseCanvas.a(g, this.tileset, this.mapDrawX + col * this.tileWidth - tileID % (this.tileset.getWidth() / this.tileWidth) * this.tileWidth, this.mapDrawY + row * this.tileHeight - tileID / (this.tileset.getWidth() / this.tileWidth) * this.tileHeight, 0);
        }
    }

    /**
     * Same placement as drawTileRight without the extra one-tile shift.
     */
    private void drawTileLeft(Graphics g, int tileID, int col, int row) {
        this.mapDrawX = this.originX - (this.renderCameraX >> this.shiftX) * this.tileWidth - (this.tileOffset - 1) / (2 * this.viewHalfW) * (2 * this.viewHalfW) * this.tileWidth - 2 * this.viewHalfW * this.tileWidth;
        this.mapDrawY = this.originY - (this.renderCameraY >> this.shiftY) * this.tileHeight;
        g.setClip(this.mapDrawX + col * this.tileWidth, this.mapDrawY + row * this.tileHeight, this.tileWidth, this.tileHeight);
        if (tileID > -1) {
            BaseCanvas.a(g, this.tileset, this.mapDrawX + col * this.tileWidth - tileID % (this.tileset.getWidth() / this.tileWidth) * this.tileWidth, this.mapDrawY + row * this.tileHeight - tileID / (this.tileset.getWidth() / this.tileWidth) * this.tileHeight, 0);
        }
    }

    // 横向滚动地图并补画新露出的一列瓦片
    private void scrollCamera(int delta) {
        // Moves the camera x and the scroll counter by delta, then compares scrollPixelX with
        // tileOffset * 4, one column being 4 units. Crossing past it draws the column at the right
        // edge when moving right. Landing exactly on it while moving left draws the column at the
        // left edge. Falling below it while moving left draws the column just outside the left
        // edge. Example: tileOffset 3 and scrollPixelX moving from 12 to 14 set tileOffset to 4
        // and draw the right column.
        this.cameraPos[0] += delta;
        this.scrollPixelX += delta;
        int x;
        int y;
        if (this.scrollPixelX > this.tileOffset << 2) {
            this.tileOffset = (this.scrollPixelX >> 2) + 1;
            if (delta > 0) {
                x = this.viewHalfW + (this.cameraPos[0] >> this.shiftX) - 1;
                for (y = 0 + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; y < this.viewHalfH + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; ++y) {
                    if (this.tileMap.e[0][x][y] >= 0) {
                        this.drawTileRight(this.mapGraphics, this.tileMap.e[0][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }

                    if (this.tileMap.e[1][x][y] > 10) {
                        this.drawTileRight(this.mapGraphics, this.tileMap.e[1][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }
                }
            }
        } else if (this.scrollPixelX >= this.tileOffset << 2) {
            if (delta < 0) {
                this.tileOffset = this.scrollPixelX >> 2;
                x = (this.cameraPos[0] >> this.shiftX) + 1 - this.viewHalfW;
                for (y = 0 + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; y < this.viewHalfH + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; ++y) {
                    if (this.tileMap.e[0][x][y] >= 0) {
                        this.drawTileLeft(this.mapGraphics, this.tileMap.e[0][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }

                    if (this.tileMap.e[1][x][y] > 10) {
                        this.drawTileLeft(this.mapGraphics, this.tileMap.e[1][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }
                }
            } else {
                x = this.viewHalfW + (this.cameraPos[0] >> this.shiftX) - 1;
                for (y = 0 + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; y < this.viewHalfH + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; ++y) {
                    if (this.tileMap.e[0][x][y] >= 0) {
                        this.drawTileRight(this.mapGraphics, this.tileMap.e[0][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }

                    if (this.tileMap.e[1][x][y] > 10) {
                        this.drawTileRight(this.mapGraphics, this.tileMap.e[1][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }
                }
            }
        } else {
            this.tileOffset = (this.scrollPixelX >> 2) + 1;
            if (delta < 0) {
                x = (this.cameraPos[0] >> this.shiftX) - this.viewHalfW;
                for (y = 0 + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; y < this.viewHalfH + (this.cameraPos[1] >> this.shiftY) - this.viewHalfH; ++y) {
                    if (this.tileMap.e[0][x][y] >= 0) {
                        this.drawTileLeft(this.mapGraphics, this.tileMap.e[0][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }

                    if (this.tileMap.e[1][x][y] > 10) {
                        this.drawTileLeft(this.mapGraphics, this.tileMap.e[1][x][y], (this.cameraPos[0] >> this.shiftX) + this.viewHalfW, y);
                    }
                }
            }
        }
    }

    /**
     * Horizontal movement. Depending on where the camera sits, it either moves the player with
     * g(deltaX) or scrolls with scrollCamera and sets the player to cameraPos[0]. canMoveLeft and
     * canMoveRight guard each move.
     */
    public final void moveCamera(int deltaX) {
        if (this.followMode) {  //镜头跟踪

            // Follow mode, moving left: once the camera column is scrollMargin columns left of
            // savedCameraX's, the camera stops and only the player moves, while its column is
            // above 2.
            if (deltaX < 0) {
                if (this.cameraPos[0] >> this.shiftX <= (this.savedCameraX >> this.shiftX) - this.scrollMargin) {
                    if (this.player.k() >> this.shiftX > 2 && this.canMoveLeft(-deltaX)) {
                        this.player.g(deltaX);
                    }
                } else if (this.cameraPos[0] >> this.shiftX > this.viewHalfW + 2) {
                    if (this.canMoveLeft(-deltaX)) {
                        if (this.player.k() > this.cameraPos[0]) {
                            this.player.g(deltaX);
                        } else {
                            this.scrollCamera(-Math.abs(deltaX));
                            this.player.setPosX(this.cameraPos[0]);
                        }
                    }
                } else if (this.player.k() >> this.shiftX > 2 && this.canMoveLeft(-deltaX)) {
                    this.player.g(deltaX);
                }
            } else {
                if (deltaX <= 0) {
                    return;
                }

                // Follow mode, moving right: the camera scrolls only while its column is below
                // savedCameraX's. Near the map's right end it stops, within 3 columns entirely and
                // within viewHalfW + 3 for the camera. Past savedCameraX the player may move until
                // it is viewHalfW - 2 columns beyond the camera.
                if (this.cameraPos[0] >> this.shiftX < this.savedCameraX >> this.shiftX) {
                    if (this.cameraPos[0] >> this.shiftX >= this.tileMap.e[1].length - 3) {
                        return;
                    }

                    if (this.cameraPos[0] >> this.shiftX >= this.tileMap.e[1].length - this.viewHalfW - 3) {
                        if (this.canMoveRight(deltaX)) {
                            this.player.g(deltaX);
                        }
                    } else if (this.canMoveRight(deltaX)) {
                        if (this.player.k() < this.cameraPos[0]) {
                            this.player.g(deltaX);
                        } else {
                            this.scrollCamera(Math.abs(deltaX));
                            this.player.setPosX(this.cameraPos[0]);
                        }
                    }
                } else if (this.player.k() - this.cameraPos[0] >> this.shiftX < this.viewHalfW - 2) {
                    if (this.canMoveRight(deltaX)) {
                        this.player.g(deltaX);
                    }
                }
            }
        } else if (deltaX < 0) {  //镜头非跟踪

            // Free camera, moving left: above column viewHalfW + 2, a player with k() above
            // cameraPos[0] moves; one below it scrolls the view without moving; one level with it
            // scrolls and is set to the camera. Near the left edge only the player moves, while
            // its column is above 1.
            if (this.cameraPos[0] >> this.shiftX > this.viewHalfW + 2) {

                if (this.canMoveLeft(-deltaX)) {
                    if (this.player.k() > this.cameraPos[0]) {
                        this.player.g(deltaX);
                    } else if (this.player.k() < this.cameraPos[0]) {
                        this.scrollCamera(-Math.abs(deltaX));
                    } else {
                        this.scrollCamera(-Math.abs(deltaX));
                        this.player.setPosX(this.cameraPos[0]);
                    }
                }
            } else if (this.player.k() >> this.shiftX > 1) {

                if (this.canMoveLeft(-deltaX)) {
                    this.player.g(deltaX);
                }
            }
        } else if (deltaX > 0) {
            // Free camera, moving right: nothing moves within 3 columns of the map's end, and only
            // the player moves within viewHalfW + 3 columns of it. Elsewhere a one-unit tolerance
            // around cameraPos[0] decides between moving the player, scrolling, and scrolling with
            // the player set to the camera.
            if (this.cameraPos[0] >> this.shiftX >= this.tileMap.e[1].length - 3) {
                return;
            }

            if (this.cameraPos[0] >> this.shiftX >= this.tileMap.e[1].length - this.viewHalfW - 3) {
                if (this.canMoveRight(deltaX)) {
                    this.player.g(deltaX);
                }
            } else if (this.canMoveRight(deltaX)) {
                if (this.player.k() < this.cameraPos[0] - 1) {
                    this.player.g(deltaX);
                } else if (this.player.k() > this.cameraPos[0] + 1) {
                    this.scrollCamera(Math.abs(deltaX));
                } else {
                    this.scrollCamera(Math.abs(deltaX));
                    this.player.setPosX(this.cameraPos[0]);
                }
            }
        }
    }

    /**
     * Allowed when the column step to the right lies inside the map and its e[1] value is below
     * 10; values of 10 or more block.
     */
    private boolean canMoveRight(int step) {
        return (this.player.k() >> this.shiftX) + step < this.tileMap.e[0].length && this.tileMap.e[1][(this.player.k() >> this.shiftX) + step][this.player.l() >> this.shiftY] < 10;
    }

    /**
     * Needs the player's column above step + 1 and checks the column step + 1 to the left.
     * Example: column 5 with step 2 checks column 2.
     */
    private boolean canMoveLeft(int step) {
        return this.player.k() >> this.shiftX > step + 1 && this.tileMap.e[1][(this.player.k() >> this.shiftX) - (step + 1)][this.player.l() >> this.shiftY] < 10;
    }

    /**
     * The next row must be inside the map (the current row below the row count minus 2) and free
     * both in the player's column and in the column to its left.
     */
    private boolean canMoveDown() {
        if (this.player.l() >> this.shiftY < this.tileMap.e[0][0].length - 2 && this.tileMap.e[1][(this.player.k() >> this.shiftX) - 1][(this.player.l() >> this.shiftY) + 1] < 10) {
            return this.tileMap.e[1][this.player.k() >> this.shiftX][(this.player.l() >> this.shiftY) + 1] < 10;
        } else {
            return false;
        }
    }

    /**
     * Needs a row above 1 and checks the previous row in the player's column and the column to its
     * left.
     */
    private boolean canMoveUp() {
        if (this.player.l() >> this.shiftY > 1 && this.tileMap.e[1][(this.player.k() >> this.shiftX) - 1][(this.player.l() >> this.shiftY) - 1] < 10) {
            return this.tileMap.e[1][this.player.k() >> this.shiftX][(this.player.l() >> this.shiftY) - 1] < 10;
        } else {
            return false;
        }
    }

    /**
     * Actor version: checks the next column and needs column + 2 inside the map.
     */
    private boolean canStepRight(Updatable actor) {
        return (actor.k() >> this.shiftX) + 2 < this.tileMap.e[0].length && this.tileMap.e[1][(actor.k() >> this.shiftX) + 1][actor.l() >> this.shiftY] < 10;
    }

    public final boolean canStepRightAt(int x, int y) {
        return (x >> this.shiftX) + 2 < this.tileMap.e[0].length && this.tileMap.e[1][(x >> this.shiftX) + 1][y >> this.shiftY] < 10;
    }

    /**
     * Checks two columns to the left and needs a column above 3.
     */
    private boolean canStepLeft(Updatable actor) {
        return actor.k() >> this.shiftX > 3 && this.tileMap.e[1][(actor.k() >> this.shiftX) - 2][actor.l() >> this.shiftY] < 10;
    }

    public final boolean canStepLeftAt(int x, int y) {
        return x >> this.shiftX > 3 && this.tileMap.e[1][(x >> this.shiftX) - 2][y >> this.shiftY] < 10;
    }

    /**
     * Same test as canMoveDown, for an actor.
     */
    private boolean canStepDown(Updatable actor) {
        if (actor.l() >> this.shiftY < this.tileMap.e[0][0].length - 2 && this.tileMap.e[1][(actor.k() >> this.shiftX) - 1][(actor.l() >> this.shiftY) + 1] < 10) {
            return this.tileMap.e[1][actor.k() >> this.shiftX][(actor.l() >> this.shiftY) + 1] < 10;
        } else {
            return false;
        }
    }

    public final boolean canStepDownAt(int x, int y) {
        if (y >> this.shiftY < this.tileMap.e[0][0].length - 2 && this.tileMap.e[1][(x >> this.shiftX) - 1][(y >> this.shiftY) + 1] < 10) {
            return this.tileMap.e[1][x >> this.shiftX][(y >> this.shiftY) + 1] < 10;
        } else {
            return false;
        }
    }

    /**
     * Like canMoveUp for an actor, but needs a row above 2.
     */
    private boolean canStepUp(Updatable actor) {
        if (actor.l() >> this.shiftY > 2 && this.tileMap.e[1][(actor.k() >> this.shiftX) - 1][(actor.l() >> this.shiftY) - 1] < 10) {
            return this.tileMap.e[1][actor.k() >> this.shiftX][(actor.l() >> this.shiftY) - 1] < 10;
        } else {
            return false;
        }
    }

    public final boolean canStepUpAt(int x, int y) {
        if (y >> this.shiftY > 2 && this.tileMap.e[1][(x >> this.shiftX) - 1][(y >> this.shiftY) - 1] < 10) {
            return this.tileMap.e[1][x >> this.shiftX][(y >> this.shiftY) - 1] < 10;
        } else {
            return false;
        }
    }

    /**
     * Vertical movement by delta position units. When the map's rows fit within viewHalfH, the
     * player just moves if the row is free. Otherwise moving up also scrolls once the player is
     * more than viewHalfH / 2 rows above the camera row, unless the camera row is already at
     * viewHalfH. Moving down also scrolls while the player is within that distance. Example with
     * viewHalfH 22: camera row 30 and player row 18 differ by 12, beyond 11, so an upward move
     * scrolls as well.
     */
    public final void moveHero(int delta) {
        if (this.viewHalfH >= this.tileMap.e[0][0].length) {
            if (delta < 0) {
                if (this.canMoveUp()) {
                    this.player.h(delta);
                }
            } else if (delta > 0) {
                if (this.canMoveDown()) {
                    this.player.h(delta);
                }
            }
        } else if (delta < 0) {
            if (this.cameraPos[1] >> this.shiftY <= this.viewHalfH) {
                if (this.canMoveUp()) {
                    this.player.h(delta);
                }
            } else if (this.canMoveUp()) {
                if ((this.player.l() >> this.shiftY) - (this.cameraPos[1] >> this.shiftY) > -(this.viewHalfH >> 1)) {
                    this.player.h(delta);
                } else {
                    this.scrollVertical(delta);
                    this.player.h(delta);
                }
            }
        } else if (delta > 0) {
            // Once the camera row reaches the row count, downward moves stop at the camera row.
            if (this.cameraPos[1] >> this.shiftY < this.tileMap.e[0][0].length) {
                if (this.canMoveDown()) {
                    if ((this.player.l() >> this.shiftY) - (this.cameraPos[1] >> this.shiftY) < -(this.viewHalfH >> 1)) {
                        this.player.h(delta);
                    } else {
                        this.scrollVertical(delta);
                        this.player.h(delta);
                    }
                }
            } else if (this.canMoveDown()) {
                if (this.player.l() >> this.shiftY >= this.cameraPos[1] >> this.shiftY) {
                    return;
                }

                this.player.h(delta);
            }
        }
    }

    /**
     * Keeps the camera row above viewHalfH when scrolling up and below the last row when scrolling
     * down.
     */
    private void scrollVertical(int delta) {
        if (delta < 0) {
            if (this.cameraPos[1] >> this.shiftY > this.viewHalfH) {
                this.cameraPos[1] -= Math.abs(delta);
            }
        } else if (delta > 0 && this.cameraPos[1] >> this.shiftY < this.tileMap.e[0][0].length - 1) {
            this.cameraPos[1] += Math.abs(delta);
        }
    }

    /**
     * Restarts the shake sequence that refresh plays over the next four ticks.
     */
    public final void startShake() {
        this.cooldown = SHAKE_TICKS;
    }

    // 玩家与精灵的碰撞判断
    private static boolean canHitSprite(GameState hero, byte heroBox, AnimSprite sprite, byte spriteBox) {
        // Overlap test between box 0 of the player and box 0 of a sprite. The horizontal spans are
        // k..k+l for the player and d..d+f for the sprite. A player with direction 2 is mirrored
        // around u(), and a sprite with transform 2 around getX(), as 2c - left - width. The spans
        // and the vertical ranges n..n+m and e..e+g must then both overlap, and touching edges
        // count. Example: span 10..20 mirrored around 30 becomes 40..50.
        if (hero.direction == 2) {
            if (sprite.getTransform() == 2) {
                if (2 * hero.u() - hero.k(0) - hero.l(0) + hero.l(0) < 2 * sprite.getX() - sprite.d(0) - sprite.f(0)) {
                    return false;
                } else if (2 * sprite.getX() - sprite.d(0) - sprite.f(0) + sprite.f(0) < 2 * hero.u() - hero.k(0) - hero.l(0)) {
                    return false;
                } else if (hero.n(0) + hero.m(0) < sprite.e(0)) {
                    return false;
                } else {
                    return sprite.e(0) + sprite.g(0) >= hero.n(0);
                }
            } else if (2 * hero.u() - hero.k(0) - hero.l(0) + hero.l(0) < sprite.d(0)) {
                return false;
            } else if (sprite.d(0) + sprite.f(0) < 2 * hero.u() - hero.k(0) - hero.l(0)) {
                return false;
            } else if (hero.n(0) + hero.m(0) < sprite.e(0)) {
                return false;
            } else {
                return sprite.e(0) + sprite.g(0) >= hero.n(0);
            }
        } else if (sprite.getTransform() == 2) {
            if (hero.k(0) + hero.l(0) < 2 * sprite.getX() - sprite.d(0) - sprite.f(0)) {
                return false;
            } else if (2 * sprite.getX() - sprite.d(0) - sprite.f(0) + sprite.f(0) < hero.k(0)) {
                return false;
            } else if (hero.n(0) + hero.m(0) < sprite.e(0)) {
                return false;
            } else if (sprite.e(0) + sprite.g(0) < hero.n(0)) {
                return false;
            } else {
                return true;
            }
        } else if (hero.k(0) + hero.l(0) < sprite.d(0)) {
            return false;
        } else if (sprite.d(0) + sprite.f(0) < hero.k(0)) {
            return false;
        } else if (hero.n(0) + hero.m(0) < sprite.e(0)) {
            return false;
        } else {
            return sprite.e(0) + sprite.g(0) >= hero.n(0);
        }
    }

    // 魔法精灵与对象的碰撞判断
    private static boolean canHitActor(AnimSprite sprite, byte spriteBox, Updatable actor, byte actorBox) {
        // Same test between a sprite's box 0 and an actor's box 0, mirroring the sprite around
        // getX() for transform 2 and the actor around u() for getDirection() 2. It fails when
        // either side has no boxes.
        if (sprite.getBoxCount() >= 1 && actor.getBoxCount() >= 1) {
            if (sprite.getTransform() == 2) {
                if (actor.getDirection() == 2) {
                    if (2 * sprite.getX() - sprite.d(0) < 2 * actor.u() - actor.k(0) - actor.l(0)) {
                        return false;
                    } else if (2 * actor.u() - actor.k(0) < 2 * sprite.getX() - sprite.d(0) - sprite.f(0)) {
                        return false;
                    } else if (sprite.e(0) + sprite.g(0) < actor.n(0)) {
                        return false;
                    } else {
                        return actor.n(0) + actor.m(0) >= sprite.e(0);
                    }
                } else if (2 * sprite.getX() - sprite.d(0) < actor.k(0)) {
                    return false;
                } else if (actor.k(0) + actor.l(0) < 2 * sprite.getX() - sprite.d(0) - sprite.f(0)) {
                    return false;
                } else if (sprite.e(0) + sprite.g(0) < actor.n(0)) {
                    return false;
                } else {
                    return actor.n(0) + actor.m(0) >= sprite.e(0);
                }
            } else if (actor.getDirection() == 2) {
                if (sprite.d(0) + sprite.f(0) < 2 * actor.u() - actor.k(0) - actor.l(0)) {
                    return false;
                } else if (2 * actor.u() - actor.k(0) < sprite.d(0)) {
                    return false;
                } else if (sprite.e(0) + sprite.g(0) < actor.n(0)) {
                    return false;
                } else {
                    return actor.n(0) + actor.m(0) >= sprite.e(0);
                }
            } else if (sprite.d(0) + sprite.f(0) < actor.k(0)) {
                return false;
            } else if (actor.k(0) + actor.l(0) < sprite.d(0)) {
                return false;
            } else if (sprite.e(0) + sprite.g(0) < actor.n(0)) {
                return false;
            } else {
                return actor.n(0) + actor.m(0) >= sprite.e(0);
            }
        } else {
            return false;
        }
    }

    // 玩家与对象的碰撞判断, 可指定碰撞框
    private static boolean canTouch(GameState hero, byte heroBox, Updatable actor, byte actorBox) {
        // Same test between the player and an actor using the chosen box indexes, each mirrored
        // around its own u() when its direction is 2.
        if (hero.direction == 2) {
            if (actor.getDirection() == 2) {
                if (2 * hero.u() - hero.k(heroBox) < 2 * actor.u() - actor.k(actorBox) - actor.l(actorBox)) {
                    return false;
                } else if (2 * actor.u() - actor.k(actorBox) < 2 * hero.u() - hero.k(heroBox) - hero.l(heroBox)) {
                    return false;
                } else if (hero.n(heroBox) + hero.m(heroBox) < actor.n(actorBox)) {
                    return false;
                } else {
                    return actor.n(actorBox) + actor.m(actorBox) >= hero.n(heroBox);
                }
            } else if (2 * hero.u() - hero.k(heroBox) < actor.k(actorBox)) {
                return false;
            } else if (actor.k(actorBox) + actor.l(actorBox) < 2 * hero.u() - hero.k(heroBox) - hero.l(heroBox)) {
                return false;
            } else if (hero.n(heroBox) + hero.m(heroBox) < actor.n(actorBox)) {
                return false;
            } else {
                return actor.n(actorBox) + actor.m(actorBox) >= hero.n(heroBox);
            }
        } else if (actor.getDirection() == 2) {
            if (hero.k(heroBox) + hero.l(heroBox) < 2 * actor.u() - actor.k(actorBox) - actor.l(actorBox)) {
                return false;
            } else if (2 * actor.u() - actor.k(actorBox) < hero.k(heroBox)) {
                return false;
            } else if (hero.n(heroBox) + hero.m(heroBox) < actor.n(actorBox)) {
                return false;
            } else {
                return actor.n(actorBox) + actor.m(actorBox) >= hero.n(heroBox);
            }
        } else if (hero.k(heroBox) + hero.l(heroBox) < actor.k(actorBox)) {
            return false;
        } else if (actor.k(actorBox) + actor.l(actorBox) < hero.k(heroBox)) {
            return false;
        } else if (hero.n(heroBox) + hero.m(heroBox) < actor.n(actorBox)) {
            return false;
        } else {
            return actor.n(actorBox) + actor.m(actorBox) >= hero.n(heroBox);
        }
    }

    /**
     * Converts keyCode to a key bit, adds it to heldKeys and routes it by mode. Modes 2, 4, 5 and
     * 13 hand it to subScene, mode 3 pages dialog, modes 6, 11 and 12 react to a few bits, and the
     * rest ignore it. Mode 0 returns before subScene is used, since setScreenMode(0) leaves
     * subScene null.
     */
    public final void keyPressed(int keyCode) {
        System.out.println(Game.story[0]);
        int key = BaseCanvas.toKeyBit(keyCode);
        this.heldKeys |= key;
        switch (this.screenMode) {
            case 0:
                return;
            case 2:
                this.subScene.keyPressed(key);
                break;
            case 3:
                if (this.dialogActive && key == 262144) {
                    if (this.dialogOffset + this.dialogIndex >= this.dialogLimit) {
                        this.dialogOffset = 0;
                        ++this.dialogIndex;
                        this.dialogActive = false;
                        if (this.script != null) {
                            this.runTaskScript(this.script, this.scriptPos);
                        }
                    } else {
                        ++this.dialogOffset;
                        this.dialogLine = this.dialogLines[this.dialogIndex + this.dialogOffset];
                    }
                }
                return;
            case 4:
                this.subScene.keyPressed(key);
                break;
            case 5:
                this.subScene.keyPressed(key);
                break;
            case 6:
                switch (key) {
                    // Game over: either of two bits restores health and mana, resets the player,
                    // rewinds the fixed script and restarts loading in mode 0. Bit 4096 calls
                    // game.switchScreen(3).
                    case 2048:
                    case 262144:
                        this.player.setHealth(this.player.t());
                        this.player.setMana(this.player.getMaxMana());
                        this.player.setRemoved(false);
                        this.player.c((byte) 0);
                        this.player.a((byte) 0);
                        this.fixedScriptPos = 0;
                        this.loadStage(this.game.stage);
                        if (this.screenMode != 0) {
                            this.setScreenMode(0);
                        }
                        break;
                    case 4096:
                        this.game.switchScreen(3);
                }
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                switch (key) {
                    case 2048:
                    case 262144:
                        this.game.switchScreen(3);
                }
                return;
            case 12:
                switch (key) {
                    case 4096:
                        this.setScreenMode(4);
                }
                return;
            case 13:
                this.subScene.keyPressed(key);
                return;
        }
    }

    /**
     * Bit 2048 opens mode 5 and bit 4096 opens mode 4, each only when that mode is not already
     * active.
     */
    public final void handleSoftKey(int key) {
        if (key == 2048 && this.screenMode != 5) {
            this.setScreenMode(5);
        }

        if (key == 4096 && this.screenMode != 4) {
            this.setScreenMode(4);
        }
    }

    /**
     * Restarts releaseTimer from releaseDelay, clears the bit from heldKeys, and forwards the bit
     * to subScene in mode 2.
     */
    public final void keyReleased(int keyCode) {
        int key = BaseCanvas.toKeyBit(keyCode);
        this.releaseTimer = this.releaseDelay;
        this.heldKeys &= ~key;
        switch (this.screenMode) {
            case 0:
            case 1:
                return;
            case 2:
                this.subScene.keyReleased(key);
                break;
        }
    }

    /**
     * Forgets all held keys. setScreenMode calls it, so keys held in one mode do not act in the
     * next.
     */
    public final void tick() {
        this.heldKeys = 0;
        this.releaseTimer = 0;
    }

    public final void decayKeyHold() {
        if (this.releaseTimer >= 0) {
            --this.releaseTimer;
        }
    }

    public final int getCursor() {
        return this.menuCursor;
    }

    public final int getScreenMode() {
        return this.screenMode;
    }

    /**
     * Saves modes 1 to 3 in previousMode, switches, creates the sub-screen the new mode uses, and
     * clears held keys. Mode 2 gets a TitleScene on stage 0 and a MenuScene otherwise, 4 a
     * MenuScreen, 5 a ShopScene, 13 a BuyMenuScreen. Modes 0 and 1 clear subScene, and other modes
     * keep the old one. Modes 14 and 16 redirect to 5, and the nested call leaves previousMode
     * alone because screenMode is then 14 or 16.
     */
    public final void setScreenMode(int v) {
        if (this.screenMode == 1 || this.screenMode == 2 || this.screenMode == 3) {
            this.previousMode = this.screenMode;
        }
        System.out.println((new StringBuffer()).append("mode_screen_back = ").append(this.previousMode).toString());
        System.out.println((new StringBuffer()).append("mode_screen = ").append(this.screenMode).toString());
        this.screenMode = v;
        switch (v) {
            case 0:
                this.subScene = null;
                break;
            case 1:
                this.subScene = null;
                break;
            case 2:
                if (this.game.stage == 0) {
                    this.subScene = new TitleScene(this);
                } else {
                    this.subScene = new MenuScene(this);
                }
                break;
            case 4:
                this.subScene = new MenuScreen(this);
                break;
            case 5:
                this.subScene = new ShopScene(this);
                break;
            case 13:
                this.subScene = new BuyMenuScreen(this);
                break;
            case 14:
                this.setScreenMode(5);
                break;
            case 16:
                this.setScreenMode(5);
                break;
        }
        this.tick();
    }

    /**
     * Forwards to the current sub-screen, so it must follow a setScreenMode call that created one,
     * as opcode -23 does.
     */
    public final void setMode(int mode) {
        this.subScene.setMode(mode);
    }

    /**
     * Index 2 gives the digit strip; any other index gives the item sheet.
     */
    public final Image getHudImage(int index) {
        switch (index) {
            case 1:
                return propImage;
            case 2:
                return numberImage2;
            default:
                return propImage;
        }
    }

    /**
     * -1 and unlisted values give the player sprite. 0 to 9 give the sprite from the latest spawn
     * of that type, or null before any spawn. 10 and 11 give null.
     */
    public final AnimSprite getActorSprite(int index) {
        switch (index) {
            case -1:
                return playerSprite;
            case 0:
                return actorSprite0;
            case 1:
                return actorSprite1;
            case 2:
                return actorSprite2;
            case 3:
                return actorSprite3;
            case 4:
                return actorSprite4;
            case 5:
                return actorSprite5;
            case 6:
                return actorSprite6;
            case 7:
                return actorSprite7;
            case 8:
                return actorSprite8;
            case 9:
                return actorSprite9;
            case 10:
                return null;
            case 11:
                return null;
            default:
                return playerSprite;
        }
    }

    /**
     * Only 1, 2 and 5 have head sprites, which are loaded per stage. 0 and 3 to 11 give null, and
     * unlisted values give the player sprite.
     */
    public final AnimSprite getHeadSprite(int index) {
        switch (index) {
            case 0:
                return null;
            case 1:
                return headSprite1;
            case 2:
                return headSprite2;
            case 3:
                return null;
            case 4:
                return null;
            case 5:
                return headSprite5;
            case 6:
                return null;
            case 7:
                return null;
            case 8:
                return null;
            case 9:
                return null;
            case 10:
                return null;
            case 11:
                return null;
            default:
                return playerSprite;
        }
    }

    public final int getMenuSize() {
        return menuSize;
    }

    /**
     * Wraps from the last entry to 0; with the default size 5, cursor 4 goes to 0.
     */
    public final void nextMenuItem() {
        this.menuCursor = (this.menuCursor + 1) % this.menuSize;
    }

    /**
     * Wraps from 0 to the last entry, 4 with the default size.
     */
    public final void prevMenuItem() {
        --this.menuCursor;
        if (this.menuCursor < 0) {
            this.menuCursor = this.menuSize - 1;
        }
    }

    /**
     * Saves general progress through game first, then the player's record through
     * Game.saveHeroRecord.
     */
    public final void saveGame() {
        this.game.saveProgress();
        Game.saveHeroRecord(player.getSaveRecord());
    }

    public final int[] getSaveState() {
        return Game.getHeroRecord();
    }

}
