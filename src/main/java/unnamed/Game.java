package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The only lcdui Canvas: runs the current screen every tick, draws the main menu (screen 3), the
 * help page (4) and the world map (5) itself, holds the story values and saves to RMS.
 */
public final class Game extends Canvas implements Runnable {
    private static final String[] MENU = {"新游戏", "继续游戏", "音乐 开", "帮助", "退出"};
    private static final String[] HELP = {"方向键或2 4 6 8: 移动", "确定键或5: 攻击, 在村中与人交谈",
            "0 1 3 7 9: 招式与魔法", "* #: 快捷道具", "左软键: 状态菜单", "右软键: 暂停菜单",
            "目标: 完成各地任务, 消灭大魔王"};
    /** Story values; story[0] is the main quest step 0-7. */
    public static int[] story = new int[6];
    /** SMS purchases: 1 available, 2 bought. */
    public static int[] purchased = {1, 1, 1, 1};
    /** The hero record the next GameWorld's hero starts from; null for a new hero. */
    private static int[] heroRecord;
    /** Stage 0 (village) to 5. */
    public int stage;
    private final Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private final Image dialogImage = BaseCanvas.a("/image_dialog.png");
    private final MIDlet midlet;
    BaseCanvas screen;
    int state;
    int cursor;
    private boolean musicEnabled = true;

    public Game(MIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.screen = new MainCanvas(this);
    }

    /** The loop: refreshes the current screen and repaints it about every 70 ms. */
    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            this.step();
            this.repaint();
            this.serviceRepaints();
            long rest = 70 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One tick: refreshes the current screen. */
    final void step() {
        BaseCanvas current = this.screen;
        if (current != null) {
            current.refresh();
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        BaseCanvas current = this.screen;
        if (current != null) {
            current.paint(g);
            return;
        }
        g.setColor(0x203050);
        g.fillRect(0, 0, 240, 320);
        if (this.state == 4) {
            this.paintInfo(g);
            return;
        }
        for (int i = 0; i < (this.state == 3 ? 5 : 6); i++) {
            String label = this.state == 5 ? (i == 0 ? "村庄" : GameData.regionInfo[i - 1][1]) : i == 2 && !this.musicEnabled ? "音乐 关" : MENU[i];
            this.drawString(g, label, 120, 70 + i * 28, 1, i == this.cursor ? 0xFFFF00 : 0xFFFFFF);
        }
        if (this.state == 5) {
            if (this.cursor > 0) {
                this.drawText(g, GameData.regionInfo[this.cursor - 1][0], 120, 250, 1);
                this.drawText(g, GameData.regionInfo[this.cursor - 1][2], 120, 272, 1);
            }
            this.drawText(g, "返回", 205, 300, 0);
        }
    }

    protected void keyPressed(int keyCode) {
        BaseCanvas current = this.screen;
        if (current != null) {
            current.keyPressed(keyCode);
            return;
        }
        int key = BaseCanvas.toKeyBit(keyCode);
        int count = this.state == 3 ? 5 : 6;
        if (this.state == 4 || this.state == 5 && key == 4096) {
            this.switchScreen(3);
        } else if (key == 1 || key == 2) {
            this.cursor = (this.cursor + (key == 1 ? count - 1 : 1)) % count;
        } else if (key == 262144 || key == 2048) {
            this.choose();
        }
    }

    protected void keyReleased(int keyCode) {
        BaseCanvas current = this.screen;
        if (current != null) {
            current.keyReleased(keyCode);
        }
    }

    /** Acts on the highlighted main menu or world map entry. */
    private void choose() {
        if (this.state == 5) {
            this.stage = this.cursor;
            this.screen = new GameWorld(this);
        } else if (this.cursor < 2) {
            this.load(this.cursor == 1);
            this.switchScreen(5);
        } else if (this.cursor == 2) {
            this.musicEnabled = !this.musicEnabled;
        } else if (this.cursor == 3) {
            this.state = 4;
        } else {
            this.midlet.notifyDestroyed();
        }
    }

    /**
     * Leaves the current screen for screen 3 (main menu) or 5 (world map); a stage left for the
     * map hands its hero on to the next stage.
     */
    public final void switchScreen(int next) {
        if (next == 5 && this.screen instanceof GameWorld) {
            heroRecord = ((GameWorld) this.screen).player.getSaveRecord();
        }
        this.screen = null;
        this.state = next;
        this.cursor = next == 5 ? this.stage : 0;
    }

    public static int getStory(int i) {
        return story[i];
    }

    /** Advances story value i from old to next (only when it is at old). */
    public final void advanceStory(int old, int next, int i) {
        if (story[i] == old) {
            story[i] = next;
        }
    }

    /** New game (story values 0, no hero record) or, from the save, story, purchases, music, stage, hero. */
    private void load(boolean fromSave) {
        story = new int[story.length];
        heroRecord = null;
        int[] saved = fromSave ? read(1) : null;
        if (saved != null) {
            System.arraycopy(saved, 0, story, 0, story.length);
            System.arraycopy(saved, story.length, purchased, 0, purchased.length);
            this.musicEnabled = saved[saved.length - 2] == 1;
            this.stage = saved[saved.length - 1];
            heroRecord = read(2);
        }
    }

    /** Saves story values, purchases, music flag and stage. */
    public final void saveProgress() {
        int[] saved = new int[story.length + purchased.length + 2];
        System.arraycopy(story, 0, saved, 0, story.length);
        System.arraycopy(purchased, 0, saved, story.length, purchased.length);
        saved[saved.length - 2] = this.musicEnabled ? 1 : 0;
        saved[saved.length - 1] = this.stage;
        write(1, saved);
    }

    /** Saves the hero record. */
    public static void saveHeroRecord(int[] record) {
        heroRecord = record;
        write(2, record);
    }

    /** The hero record, null for a new game. */
    public static int[] getHeroRecord() {
        return heroRecord;
    }

    private static void write(int id, int[] values) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            while (store.getNumRecords() < id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Record id of the save as ints; null when there is none. */
    private static int[] read(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("save", false);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int[] values = new int[data.length / 4];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (Exception e) {
            return null;
        }
    }

    public final void setMusicEnabled(boolean enabled) {
        this.musicEnabled = enabled;
    }

    public final boolean isMusicEnabled() {
        return this.musicEnabled;
    }

    /** Help page: keys and goal. */
    public final void paintInfo(Graphics g) {
        for (int i = 0; i < HELP.length; i++) {
            this.drawText(g, HELP[i], 120, 60 + i * 24, 1);
        }
    }

    /** White text; anchor 1 centres it on x, else x is its left edge. */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        this.drawString(g, s, x, y, anchor, 0xFFFFFF);
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor, int rgb) {
        g.setFont(this.systemFont);
        g.setColor(rgb);
        g.drawString(s, anchor == 1 ? x - this.systemFont.stringWidth(s) / 2 : x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Dialog text: the line wrapped to 230 px inside the dialog box at the bottom of the screen. */
    public final void drawDialogText(Graphics g, String line, int offsetY) {
        int y = 320 - (this.dialogImage == null ? 60 : this.dialogImage.getHeight()) + 6 + offsetY;
        int start = 0;
        for (int end = 1; end <= line.length(); end++) {
            if (end == line.length() || this.systemFont.substringWidth(line, start, end + 1 - start) > 230) {
                this.drawText(g, line.substring(start, end), 5, y, 0);
                y += this.systemFont.getHeight();
                start = end;
            }
        }
    }
}
