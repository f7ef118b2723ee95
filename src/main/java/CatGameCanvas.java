/*
 * Runs a virtual cat on a MIDP Canvas, driven by the keypad and by touch. A frame thread started
 * in the constructor repaints at most every 200 ms. Each paint call runs one step of the state
 * machine held in `state`, which covers the menu, loading, game, help, about and confirm screens.
 * Platform key events become bit masks through `mapKey` and are ORed into `keyState`; paint
 * snapshots them into `keyPressedMask`, tests them with `isKeyPressed`, and `resetKeys` clears
 * them at the end of the frame. In the game, digit keys and touch zones choose an animation
 * through `loadAction`, which loads its PNG frames on demand. Paint then steps `index`, plays WAV
 * effects through `playSound`, and returns to the idle blink loop, freeing finished frames with
 * `releaseFrames`, while key 7 drives a `VoiceRecorder` through recording and playback.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class CatGameCanvas extends Canvas implements Runnable  
{
/**
 * Set by the constructor before the frame thread starts; `run` calls `repaint` and
 * `serviceRepaints` through it.
 */
public static CatGameCanvas instance;
   
/**
 * Fixed 240×320 layout size that is never read from the canvas; all positions, touch zones and the
 * clear rectangle assume it.
 */
private static int    screenWidth=240,screenHeight=320;
private static Font   gameFont;
/**
 * Selects which of the three key-code tables in `mapKey` is tried for the non-digit keys before
 * the digit-key table.
 */
private static int    keyMode=1;
/**
 * Holds the Graphics of the paint call in progress; `drawExitConfirm` and `drawAbout` draw through
 * it, so they are only meaningful while `paint` is running.
 */
private static Graphics graphics;

/**
 * Animation code read by `paint`: 0 idle blink, 1 drink, 2 foot, 3 face, 4 short knockout, 5
 * listen/record, 6 sneeze, 7 stomach, 8 yawn, 9 hit, 10 talking during playback. It is set by
 * `loadAction` and by `loadData`.
 */
private int         action=0; // 当前动作
private Image blink[]       = new Image[2];          // 眨眼动画
private Image drink[]       = new Image[15];         // 喝牛奶动画
private Image foot_left[]   = new Image[8];          // 拍脚动画
private Image happy_simple[]= new Image[5];          // 摸脸的动画
private Image knockout[]    = new Image[13];         // 打头的动画
private Image listen[]      = new Image[5];          // 侦听动画
private Image sneeze[]      = new Image[4];          // 喷嚏动画
private Image stomach[]     = new Image[5];          // 拍肚子的动画
private Image yawn[]        = new Image[5];          // 打哈欠的动画
private Image say[]         = new Image[2];          // 说话动画

private Image buttons[]     = new Image[8];          // 按钮对应的图片
private Image circles[]     = new Image[4];          // 闪动的圆圈图片

private Image imgCover;                            // 封面图片
private Image imgBg;                               // 背景图片
private int circleFrame    = 0;                    // 当前画第几个圆圈
private int circleX,circleY;                       // 圆圈的x,y坐标
private int cx,cy;                                 // 猫的x,y坐标
private int dy,dy1,catOffsetY;                     // 画猫时用到的一些Y坐标
private int index;                                 // 当前画第几帧
/**
 * Toggles between -1 (not recording) and 1 (recording). A press of key 7 or the record hotspot
 * negates it while the cat is idle or listening.
 */
public static int speakFlag  = -1;  
/**
 * Incremented on every frame of action 9 and zeroed when that action ends, so a non-zero value
 * means a hit animation is still running when the next head hit arrives.
 */
private int hitCount;
/**
 * Frames spent in the idle action. `loadAction` zeroes it, and past 150 the cat yawns, which at
 * 200 ms per frame is about 30 seconds.
 */
private int idleFrames;         
/**
 * Recording budget in frames, decremented once per recording frame and shown as
 * `recordCountdown/10`; it is set back to 300 when a recording is stopped and played.
 */
private int recordCountdown    = 300;    
/**
 * Set when a second head hit arrives while action 9 is running; it lets the hit animation play all
 * 13 frames instead of stopping after 4.
 */
private boolean fullKnockout = false;
/**
 * Sub-frame counter shared by the face, sneeze and yawn actions to slow them down. `loadAction`
 * does not reset it, so a new action can begin part-way through a delay cycle.
 */
private int frameDelay     = 0;
/**
 * Sound files under /sound/ by index: 0 stomach, 1 foot, 2 sneeze, 3 yawn, 4 face, 5 on the first
 * hit frame, 6 at knockout index 5, and 7 and 8 during drinking.
 */
private String music[]= {"p_belly1.wav",
                "p_foot3.wav",
                "p_sneeze.wav",
                "p_yawn2_11a.wav",
                "purr.wav",
                "slap1.wav",
                "p_stars2s.wav",
                "p_drink_milk.wav",
                "pour_milk.wav",
                "p_meuu.wav"};

/**
 * When false, every action skips its `playSound` calls.
 */
private static boolean soundflag=true;

/**
 * Bits of the keys pressed since the last paint, gathered from `mapKey` masks by the key callbacks
 * and by the recording touch zones.
 */
private static int         keyState;
/**
 * Keys newly down in this frame; computed at the start of `paint` and read by `isKeyPressed`.
 */
private static int         keyPressedMask;
/**
 * Snapshot of `keyState` taken at the start of the current frame; `keyReleased` checks it to
 * decide whether a release clears `keyState`.
 */
private static int         keyPrev;
/**
 * Receives the bits of a release whose key was not in `keyPrev`. Because `resetKeys` zeroes
 * `keyPrev` at the end of every paint, that is the usual case.
 */
private static int         keyReleasedMask;
/**
 * Screen state: 96 start-up, 0 menu, 22 loading, 1 game, 3 help, 4 about, 5 exit confirm, 6
 * back-to-menu confirm, 97 record test, 98 blank. `run` ends its loop at 99.
 */
private int                state=0;
/**
 * Time in ms when the current frame began; `run` waits until 200 ms have passed since then.
 */
private long               frameStart;
/**
 * While positive, `keyPressed` and `keyRepeated` ignore input; `run` counts it down once per frame
 * and `resetKeys` zeroes it.
 */
private int                keyLock;
/**
 * Frame counter from `run()`. `frameCount % 3` picks how many dots follow the recording label.
 */
private int                frameCount;
/**
 * Recording phase, 0 for not recording and 1 for recording with `recorder`; both the game state
 * and state 97 step it.
 */
static int                 recordState; 

private VoiceRecorder recorder;   // 录音器模块

/**
 * Horizontal scroll offset of `tickerText`, which is drawn at x = screenWidth + tickerX.
 */
private int                tickerX         = 0;
private String tickerText = "功能:  1键:打肚子;  2键:打头;  3键:打哈欠;  4键:打脚;  5键:摸脸;  6键:打喷嚏;  7键:录音并播放;  8键:喝牛奶.";

/**
 * `menuIndex` wraps over exactly these four entries, and the bounds 0 and 3 are written into the
 * menu code, so adding an entry means changing those bounds too.
 */
private String menuItems[]={ "新的游戏", "游戏帮助", "游戏关于", "退出游戏"};

private int menuIndex = 0;
// 关于界面
private String aboutLines[] = { "关  于", "客服邮箱:", "service@mail.example","客服电话:","400-000-0000" };

/**
 * Each '|' ends one help line, and `breakLines` also splits any line wider than its width limit.
 * The trailing '|' is what makes the last line appear.
 */
private String helpText = "帮  助|数字键1:打肚子;|数字键2:打头;|数字键3:打哈欠;|数字键4:打脚;|数字键5:摸脸;|数字键6:打喷嚏;|数字键7:录音并播放;|数字键8:喝牛奶|右软键:返回主菜单|游戏中按录音键的时候会弹出是否允许录音的提示，选择是即可正常录音|";
/**
 * Filled on the first help frame and kept afterwards, so later visits to help reuse the same
 * layout.
 */
private String helpLines[] = null;
/**
 * Current page index in the help screen, out of `pageCount` pages of `linesPerPage` lines.
 */
private int helpPage           = 0;
/**
 * Computed once, together with `helpLines`.
 */
private int linesPerPage       = 0;
private int pageCount          = 0;
private Font helpFont          = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
private char lineSeparator     = '|';

/**
 * Draws the help pages. The first call only clears the screen and lays out the text into
 * `helpLines`, `linesPerPage` and `pageCount`; drawing and the page keys start with the next
 * frame.
 */
private void drawPagedText(Graphics graphics, String s)         
{
    clearScreen(graphics);
   
    // The line step is taken from the font set on `graphics` at call time, which need not be
    // `helpFont`, the font the lines are drawn with.
    int LINEDIST = graphics.getFont().getHeight() + 2;
   
    if (helpLines == null)         
    {
        // Lines are wrapped 60 px narrower than the screen, which is 180 px at the fixed width of
        // 240.
        helpLines = breakLines (screenWidth - 60,this.helpFont,s,this.lineSeparator);
        
        // Keeps two line steps free for the bottom labels. For example, a line step of 18 gives
        // (320 - 36) / 18 = 15 lines per page.
        linesPerPage   = (screenHeight - ( LINEDIST << 1 ) ) / LINEDIST;
        
        // Rounded up: 32 lines at 15 per page give 2 full pages plus 1 for the 2 lines left over,
        // so 3 pages.
        pageCount = helpLines.length / linesPerPage;
        
        if (helpLines.length % linesPerPage != 0)
        {
            pageCount++;
        }
    }
    else
    {
        clearScreen(graphics);
        graphics.setColor(0xffffff);
        graphics.setFont(this.helpFont);
        
        // When there is more than one page, only the slice for page `helpPage` is drawn. The
        // bounds check stops the last page from reading past the array.
        if (pageCount >= 2)
        {
       
            for (int i = 0; i < linesPerPage; i++)
            {
                if ( i + helpPage * linesPerPage < helpLines.length)
                {
                    int dw = graphics.getFont().stringWidth( helpLines[ i + helpPage * linesPerPage > helpLines.length - 1 ? helpLines.length - 1 : i + helpPage * linesPerPage ] );
                    
                    graphics.drawString( helpLines[ i + helpPage * linesPerPage > helpLines.length - 1 ? helpLines.length - 1 : i + helpPage * linesPerPage  ],(screenWidth - dw) >> 1,LINEDIST * i,0);
                }
            }
        }
        else
        {
            for (int i = 0; i < helpLines.length; i++)
            {
                int dw = graphics.getFont().stringWidth( helpLines[ i ] );
              
                graphics.drawString( helpLines[ i ],(screenWidth - dw) >> 1,LINEDIST * i,0);
            }
        }
        
        // The next-page label and its key (0x8000) appear only before the last page, and no key
        // goes back a page.
        if( helpPage < pageCount - 1 )
        {
            graphics.drawString( "下一页" , 1,screenHeight -LINEDIST, 0 );
            if( isKeyPressed( 0x8000 ))
            {
                helpPage++;
            }
        } 
 
        graphics.drawString( "返回", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT );
        
        // Back (0x10000) returns to the menu and rewinds to page 0, but keeps the laid-out lines.
        if( isKeyPressed( 0x10000 ))
        {
            helpPage = 0; 
            state = 0;
        }
    }
}
/**
 * Passes null to `setCurrent`, which MIDP treats as a hint that the application wants to go to the
 * background.
 */
public static void hide()
{
    Display.getDisplay(cMIDlet.instance).setCurrent(null);
}

/**
 * Exit confirmation screen: 是 (yes) sits at the bottom left and 否 (no) at the bottom right.
 */
private void drawExitConfirm()
{
    clearScreen(graphics);
    
    graphics.setColor(0x00FFFFFF);
    graphics.setFont(gameFont);
    
    graphics.drawString( "是否退出游戏？", (screenWidth - gameFont.stringWidth("是否退出游戏？")) >> 1, screenHeight / 2, 0 );
    
    graphics.drawString( "否", screenWidth - 5 , screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT );
    graphics.drawString( "是", 5     , screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT  );

    // 0xC020 matches the 0x8000 key, the 0x4000 bit carried by the 0x4020 select mask, and key 5's
    // bit, so any of these exits. 0x10000 returns to the menu.
    if( (isKeyPressed(  0xC020 ) ))
    {
       
        cMIDlet.instance.destroyApp( true );
    }
    else if( isKeyPressed(  0x010000 ))
    {
      
        state = 0;
    }
}

/**
 * About screen: one centred line per entry of `aboutLines`, 25 px apart starting at y = 20.
 */
private void drawAbout()
{
    clearScreen(graphics);
    graphics.setColor(0xFFFFFF);
    graphics.setFont(gameFont);
   
    for ( int i = 0; i < aboutLines.length; i++)
    {
        graphics.drawString(aboutLines[i], (screenWidth - gameFont.stringWidth(aboutLines[i])) >> 1, 20 + i * 25, 0);
    }
    
    graphics.drawString("返回", screenWidth - gameFont.stringWidth("返回") - 2, screenHeight - 25, 0);
    // Back is taken only when 0x8000 is not pressed in the same frame.
    if (!isKeyPressed( 0x8000 ) && isKeyPressed(0x10000))
    {
        state = 0;
    }
}

/**
 * Shows the canvas in full-screen mode and starts the frame thread. `state` is then set to 96, so
 * the start-up frame creates the recorder and opens the menu.
 */
public CatGameCanvas()
{
    try
    {
        // A missing cover image is tolerated; the menu is then drawn without it.
        if(imgCover==null)
            imgCover = Image.createImage("/fengmian.png");
    }
    catch(Exception e)
    {
    }
    
    setFullScreenMode(true); 
    
    instance = this;
    
    Display.getDisplay(cMIDlet.instance).setCurrent (this);
    
    new Thread(this).start();
    
    new GameInit();
    state = 96;
}

/**
 * Makes this canvas current again, for example after `hide`.
 */
public final void show() 
{
    Display.getDisplay(cMIDlet.instance).setCurrent (this);
}


/**
 * Runs one frame of the state machine. Every `isKeyPressed` test inside sees only keys newly
 * pressed since the last frame, and `resetKeys` at the end clears them.
 */
public final void paint(Graphics g) 
{
    graphics = g;
   
    // Bits set in `keyState` but not in the previous snapshot count as new presses. Because
    // `resetKeys` zeroes `keyPrev` at the end of every frame, in practice this is every bit
    // gathered since the last paint.
    keyPressedMask = ~keyPrev & keyState;
    keyPrev = keyState;
       
    switch(state)
    {
        // Main menu: one item at a time in a box at the bottom, with navigation wrapping between 0
        // and 3.
        case 0:
        {
            clearScreen(g);
            if (imgCover != null) 
            {
                g.drawImage(imgCover, 0, 0, 0);
            }
            
            g.setFont(gameFont);
           
            g.setColor(0xaaaa00);
            g.fillRect(screenWidth/2 - 50, screenHeight - 40, 100, 50);
            g.setColor(0x000000);
            // Centres the label in the 100 px box above it.
            g.drawString(menuItems[menuIndex], screenWidth/2, screenHeight - 30,  Graphics.TOP | Graphics.HCENTER);

            // Up (0x0404) or left (0x1010). Since `mapKey` gives these keys the bits of keys 2 and
            // 4, those digit keys also move back through the menu.
            if(isKeyPressed( 0x0404 ) || isKeyPressed( 0x1010 ) )
            {
                resetKeys();
                menuIndex--;
                if (menuIndex < 0)
                {
                    menuIndex = 3;
                }
            }
            else if(isKeyPressed( 0x0900 ) || isKeyPressed( 0x2040 ) )
            {
                // Down (0x0900) or right (0x2040), and so also keys 8 and 6, move forward,
                // wrapping from 3 to 0.
                resetKeys();
                menuIndex++;
                if (menuIndex > 3)
                {
                    menuIndex = 0;
                }
            }
            else if(isKeyPressed(0x8000) || isKeyPressed(0x4020))
            {
                resetKeys();
                // Select (0x8000, or 0x4020, which includes key 5) opens an entry: 0 starts
                // loading the game, 1 help, 2 about, 3 exit confirm.
                switch (menuIndex)
                {
                    case 0:
                    state = 22;
                    break;
                    case 1:
                    state = 3;
                    break;
                    case 2:
                    state = 4;
                    break;
                    case 3:
                    state = 5;
                    break;
                }
            }
            break;
        }
        // Game screen: background, two columns of four buttons, the pulsing circle on the
        // last-used button, the cat's current action, the ticker and the back label, followed by
        // key and recording handling.
        case 1:
        {
          
            g.drawImage(imgBg,0, 0, 0);
            // Button i of each column is centred at y = 100 + 60i + dy; with dy = -20 the rows sit
            // at 80, 140, 200 and 260, the left column at x = 25 and the right at x = screenWidth
            // - 30.
            for (int i = 0; i < 4; i++)
            {
                g.drawImage(buttons[i],      25,         100 + i * 60 + dy,       Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(buttons[i + 4],  screenWidth - 30, 100 + i * 60 + dy,       Graphics.VCENTER | Graphics.HCENTER);
            }
            // The circle cycles through its four images, one per frame, at the position set when
            // an action was chosen.
            g.drawImage(circles[circleFrame], circleX,circleY, Graphics.VCENTER | Graphics.HCENTER);
            circleFrame++;
            if (circleFrame > 3)
            {
                circleFrame = 0;
            }
            switch (action)
            {
                case 0:
                {
                    // Idle blink loop of 36 frames, in which frames 15 to 17 use the second blink
                    // image, so it shows for 3 of every 36 frames.
                    switch (index)
                    {
                        case 15:
                        case 16:
                        case 17:
                        g.drawImage(blink[1],cx, cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                        default:
                        g.drawImage(blink[0],cx,cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                   
                    index++;
                    if (index > 35)
                    {
                        index = 0;
                    }
                    idleFrames++;
                    // After 151 idle frames the cat yawns. The yawn ends with `loadAction(0)`,
                    // which resets `idleFrames`, so the count starts again.
                    if (idleFrames > 150)
                    { 
                        loadAction(8);
                    }
                    
                    break;
                }
                case 1: // 喝牛奶动作
                {
                    g.drawImage(drink[index],cx, cy + catOffsetY, Graphics.VCENTER| Graphics.HCENTER);
                    index++;
                    
                    // Sounds are keyed to `index` after its increment, so index 1 means just after
                    // the first frame was drawn: pouring plays there, and drinking plays after the
                    // seventh frame.
                    if ((index == 1) && soundflag)
                    {
                        playSound(music[ 8 ],1);
                    }
                        
                    if ((index == 7 ) && soundflag)
                    {
                        playSound(music[ 7 ],1);
                    }                       
                 
                    // `releaseFrames` must run while `action` still names this animation, before
                    // `loadAction(0)` changes it.
                    if (index > drink.length - 1)
                    {
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                case 2: // 拍脚动作
                {
                    g.drawImage(foot_left[index],   cx,   cy + catOffsetY,    Graphics.VCENTER | Graphics.HCENTER);
                    index++;
                    if (index == 1 && soundflag)
                    {
                        playSound(music[ 1 ],1);
                    }
                         
                    if (index > foot_left.length - 1)
                    {
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                case 3: // 摸脸动作
                {
                    g.drawImage(happy_simple[index],cx, cy + catOffsetY,Graphics.VCENTER | Graphics.HCENTER);
                    // `index` advances only when `frameDelay` is 0, and `frameDelay` runs from 0
                    // to 3, so each face frame lasts 4 paints, about 800 ms.
                    if(frameDelay == 0)
                    {
                    index++;
                    }
                    if(index ==1 && frameDelay == 0&& soundflag)
                    {
                        playSound(music[ 4 ],1);
                    }
                    frameDelay++;
                    if(frameDelay > 3)
                    {
                        frameDelay = 0;
                    }
                    if (index > happy_simple.length - 1)
                    {
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                // Plays knockout images 5 to 8, drawn 40 px lower, and ends once `index` passes 3.
                case 4:
                { 
                    g.drawImage(knockout[index+5], cx, cy + catOffsetY + 40, Graphics.VCENTER| Graphics.HCENTER);
                    index++;
                    if (index ==5 && soundflag)
                    {
                        playSound(music[ 6 ],1);
                    }
           
                    if (index > knockout.length -10)
                    {
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                case 5: // 录音动作
                {
                    String dots[] = { ".", "..", "..." };
                  
                    g.drawImage(listen[index], cx,cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                   
                    // While recording, the listen animation holds near frames 2 and 3 and the
                    // countdown overlay is shown. At recordCountdown 9 the division gives 0, which
                    // clears `speakFlag`.
                    if(speakFlag == 1)
                    {
                        recordCountdown--;
                    
                        if((recordCountdown/10 )<=0)
                        {
                            speakFlag = -1;
                        }
                    
                        index++;

                        // Holds `index` at 2 while recording: 2 goes to 3 and straight back to 2,
                        // so frame 2 is drawn on every following frame.
                        if(index > 2)
                        {
                            index -= 1;
                        }                                
                        g.setColor(0x000000);
                        g.fillRect(20,20,200,60);
                        g.setColor(0xFFFFFF);
                        g.setFont(gameFont);
                        g.drawString("录音中" + dots[frameCount % 3], screenWidth/2 - 80, 25, 0);
                        // Shown as `recordCountdown/10`, so the first recording frame shows 29.
                        // The value reaches 0 after 291 frames, and at that point `speakFlag`
                        // turns off.
                        g.drawString("剩余时间:" + recordCountdown/10, screenWidth/2, 25, 0);                                                                      
                        g.drawString("再按一次7键播放声音!", screenWidth/2, 45, Graphics.HCENTER|Graphics.TOP);
                      
                    }
                    else if(speakFlag  == -1)
                    {            
                        // Not recording: the listen animation plays on, and past its last frame
                        // the talking loop (action 10) begins.
                        index++;
                    System.out.println("index== "+index);    
                    }
                    if (index > listen.length-1)
                    {
                            loadAction(10);
                    }
                    break;
                }
                case 6: // 喷嚏动作
                {
                    g.drawImage(sneeze[index],cx,cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                    if(frameDelay == 0)
                    {
                    index++;
                    }
                    if(index ==1 && frameDelay == 0&& soundflag)
                    {
                        playSound(music[ 2 ],1);
                    }
                    // `frameDelay` runs from 0 to 2 here, so each sneeze frame lasts 3 paints.
                    frameDelay++;
                    if(frameDelay > 2)
                    {
                        frameDelay = 0;
                    }
                    if (index > sneeze.length-1)
                    {
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                case 7:
                {
                    g.drawImage(stomach[index], cx, cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                    // Stomach pat: one frame per paint, with the belly sound after the first
                    // frame.
                    index++;
                    if (index == 1 && soundflag)
                    {
                        playSound(music[ 0 ],1);
                    }
                         
                    if (index> stomach.length - 1)
                    {
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                case 8:
                {
                    g.drawImage(yawn[index], cx, cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                    if(frameDelay == 0)
                    {
                    index++;
                    }
                    if(index ==1 && frameDelay == 0&& soundflag)
                    {   
                        playSound(music[ 3 ],1);
                    }
                    // `frameDelay` runs from 0 to 4 here, so each yawn frame lasts 5 paints.
                    frameDelay++;
                    if(frameDelay > 4)
                    {
                        frameDelay = 0;
                    }
                    // The yawn frames are not released here; `loadAction` reloads any missing yawn
                    // frames on every call anyway.
                    if (index > yawn.length - 1)
                    {
                        loadAction(0);
                    }
                    break;
                }
                case 9:
                {
                    g.drawImage(knockout[index],cx, cy + catOffsetY + 40, Graphics.VCENTER | Graphics.HCENTER);
                    index++;
                    if (index ==1 && soundflag)
                    {
                        playSound(music[ 5 ],1);
                    }
                    // Counts every frame of this action; any value above 0 marks a running hit for
                    // the next head hit to find.
                    hitCount++;
                    // A single hit stops after 4 frames. If another hit arrived meanwhile
                    // (`fullKnockout`), the animation runs on through all 13 knockout frames.
                    if (index > 3&&!fullKnockout)
                    {
                        hitCount=0;
                        fullKnockout  = false;
                        releaseFrames();
                        loadAction(0);
                        break;
                    }
                    // The star sound plays at index 5, which is reached only in a full knockout.
                    if (index ==5 && soundflag)
                    {
                        playSound(music[ 6 ],1);
                    }
                    // A full knockout ends after knockout[12], the last image.
                    if (index > knockout.length - 1)
                    {
                        index = 0;
                        hitCount=0;
                        fullKnockout  = false;
                        releaseFrames();
                        loadAction(0);
                    }
                    break;
                }
                case 10:
                {
                    // Alternates the two talking images on each frame.
                    g.drawImage(say[index], cx,cy + catOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                    index++;
                    if(index > 1)
                    {
                        index = 0;
                    }
                    // The talking loop ends as soon as playback is no longer running.
                    if(recorder.player.getState() != Player.STARTED )
                    {
                        loadAction(0);
                    }
                    break;
                }
            }
           
            // The ticker runs only while not recording, over a black strip from y = 10 to 40.
            if(speakFlag == -1)
            {
                g.setColor(0x0);
                g.fillRect(0,10,screenWidth,30);
                g.setColor(0xFFFFFF);
                g.setFont(gameFont);
                g.drawString(tickerText,screenWidth + tickerX,15,0);
                // Moves 3 px per frame. At -801, after 267 frames (about 53 s), it restarts from
                // the right edge.
                tickerX -= 3;
                if (tickerX < -800)
                {
                    tickerX = 0;
                }
            }
            
            g.setColor(0xFFFFFF);
            g.drawString("返回", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM |Graphics.RIGHT);
        
       
            // Back and action keys are ignored while recording and while the talking loop runs.
            if(speakFlag == -1 && action != 10)
            {  
                if(isKeyPressed( 0x10000 ))
                {
                    state = 6;  
                }
                else
                {
                    // Because `mapKey` ORs digit bits into the navigation keys, up, down, left,
                    // right and select act here as keys 2, 8, 4, 6 and 5. Apart from key 2, each
                    // action key is taken only from the idle action, and the circle is placed 1 px
                    // below the button centre.
                    if(isKeyPressed(0x0002))
                    {
                        if (action == 0)
                        { 
                            circleX = 24;
                            circleY = 101 + dy;
                            loadAction(7);
                        }
                    }
                    else if(isKeyPressed(0x0004))
                    {
                        
                        // Key 2 has no idle check, so a head hit can cut into any running action
                        // and restarts itself if it is already playing. `fullKnockout` is set when
                        // `hitCount` shows an earlier hit still running.
                        circleX = 24;
                        circleY =161+dy;
                        
                        loadAction(9);
                        if (hitCount!=0)
                        {
                           fullKnockout  = true;
                        }
                    }
                    else if(isKeyPressed(0x0008))    
                    {                    
                        if (action == 0)
                        {                        
                            circleX = 24;
                            circleY = 221 + dy;
                            loadAction(8);
                        }
                    }
                    else if(isKeyPressed(0x0010))    
                    {
                        if (action == 0)
                        {  
                            circleX = 24;
                            circleY = 281 + dy;
                            loadAction(2);
                        }
                    }
                    else if(isKeyPressed(0x0020))
                    { 
                        if (action == 0)
                        {  
                            circleX = screenWidth - 30;
                            circleY = 101 + dy;
                            loadAction(3);
                        }
                    }
                    else if(isKeyPressed(0x0040))
                    {
                        if (action == 0)
                        {
                            circleX = screenWidth - 30;
                            circleY =161+dy;
                            loadAction(6);
                        }
                    }
                    else if(isKeyPressed(0x0100))
                    { 
                        if (action == 0)
                        {
                            circleX = screenWidth - 30;
                            circleY = 281 + dy;
                            loadAction(1);
                        }
                    } 
                } 
            }
      
            // Key 7 both toggles the recording flag and, when idle, starts the listen animation.
            // During other actions it does nothing, as recording runs only in the listen action.
            // The `recordState` switch below reads the same press.
            if(isKeyPressed( 0x0080 ) && (action == 0 || action == 5))
            {
                speakFlag = -speakFlag;
                
            if (action ==0)
            {                
                circleX = screenWidth - 30;
                circleY = 221 + dy;
                loadAction(5);
            }
            }
            
            // Recording start and stop are read after the key-7 toggle, so a single press both
            // flips `speakFlag` and, with `action` now 5, starts the recorder in the same frame.
            switch (recordState)
            {
                case 0:
                
                if(isKeyPressed( 0x0080 ) && action == 5)
                {
                    recordState = 1;
                    recorder.startRecording();
                }
                
                break;
                case 1:
            // Stops the recording, plays it back and resets the countdown when key 7 is pressed
            // again or the displayed countdown reaches 0, unless the talking action is running.
            if((!isKeyPressed( 0x0080 ) && recordCountdown/10 > 0)||(action==10))
            {
            }
            else
            {
               
                recorder.stopRecording();
                recorder.playRecording();
                recordState = 0;
                recordCountdown = 300;
            }
            break;
            }

              break;
        }
      
        // Loading screen: drops the cover image, loads the game images on the fifth frame and
        // enters the game on the 26th, about 5 seconds at 200 ms per frame.
        case 22  :
                imgCover = null ;
        System.gc();
        System.out.println("清空封面图片");        
        loadingFrames++;
            if (loadingFrames == 5)
        {
            loadData();
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);                      
        g.setFont(gameFont);
        g.drawString ("加载中..." , screenWidth/2, screenHeight/2, Graphics.TOP | Graphics.HCENTER );
        if(loadingFrames > 25)
        {
            state          =  1;
            loadingFrames   =  0;
        }
        
        break;
        case 3:
        {
        drawPagedText(g,helpText);
            break;
        }
        case 4:
            drawAbout();
            break; 
        // Only clears the screen.
        case 98:
            {   
            clearScreen(g);
            if( isKeyPressed(0x010000))
            {
              
            }
            break;
            }
            case 5:
            drawExitConfirm();
            break;
            case 6:
            {   
            clearScreen(g);
            
            g.setColor(0xFFFFFF);
            g.setFont(gameFont);
           
            g.drawString( "是否返回主菜单？", (screenWidth - gameFont.stringWidth("是否返回主菜单？")) >> 1, screenHeight / 2, 0 );
            
            g.drawString( "否", screenWidth - 5 , screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT );
            g.drawString( "是", 5     , screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT  );
        
            if( (isKeyPressed(  0x8000 ) ))
            {
                // Frees the current action's frames. The background, buttons and circles stay
                // loaded, and `loadData` reuses them when the next game starts.
                releaseFrames();
                if(imgCover== null)
                {
                    try
                    {
                        imgCover = Image.createImage("/fengmian.png");
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                state = 0;
            }
            else if( isKeyPressed(  0x010000 ))
            {
                state = 1;
            }
            break;
            }
        // Record test screen: select or key 5 (0x4020) starts a recording, and the next such press
        // stops it and plays it back; back returns to the menu.
        case 97 :
            if(isKeyPressed( 0x010000 ))
            {
                state = 0; 
            }
            clearScreen(g);
            switch (recordState)
            {
                case 0:
                drawOutlinedText(g,   "按5键说话",    50, 0xFFFFFF );
                if( isKeyPressed( 0x4020 ))
                {
                    recorder.startRecording();
                    recordState = 1;
                }
                break;
                case 1:
                {
                    String dots[] = { ".", "..", "..." };
                drawOutlinedText(g,   "按5键停止",    20, 0xFFFFFF );
                drawOutlinedText(g,   "录音中" + dots[frameCount % 3],    50, 0xFFFFFF );
                if (isKeyPressed( 0x4020 ))
            {
                recorder.stopRecording();
                recorder.playRecording();
                recordState = 0;
            }
            break;
                }
            }
            break;

        // Start-up frame: tries to load a test image, ignoring any failure, then creates the
        // recorder and opens the menu.
        case 96:
         try{
             Image.createImage("/test.png");
         }catch(Exception e){;}
         
            recorder = new VoiceRecorder();
            state = 0;  
        break;
    }
    resetKeys();
}

/**
 * Frames spent on the loading screen; reset when the game starts.
 */
private int loadingFrames = 0;

// 方向键和确认键同时带上对应数字键(2/8/4/6/5)的位
private static int mapKey(int keyCode)
{
    // A matching table entry returns at once. If none matches, the break drops through to the
    // digit-key table below.
    switch (keyMode)
    {   
        case 1:
        switch(keyCode)
        {
            case -7:
            return 0x10000;
            
            case -6:
            return 0x8000;
            
            case -5:
            // Navigation and select masks also carry a digit bit: 0x0404 includes key 2, 0x0900
            // key 8, 0x1010 key 4, 0x2040 key 6 and 0x4020 key 5. Screens that test digit keys
            // therefore react to these keys as well.
            return 0x4020;
            case -4:
            return 0x2040;
            case -3:
            return 0x1010;
            case -2:
            return 0x0900;
            case -1:
            return 0x0404;
        }
        break;
        // The same masks, looked up by the absolute key code, so a code and its negation map
        // alike.
        case 2:         
        switch(Math.abs(keyCode))
        {
            case 1:           return 0x0404; 
            case 2:           return 0x1010; 
            case 5:           return 0x2040; 
            case 6:           return 0x0900; 
            case 20:          return 0x4020;
            case 21:          return 0x8000;
            case 22:          return 0x10000;
        }
        break;
        // The same as table 1, except that the 0x8000 and 0x10000 keys come from codes -21 and
        // -22.
        case 3:
        switch(keyCode)
        {
            case -22:
            return 0x10000;
            
            case -21:
            return 0x8000;
            case -5:
            return 0x4020;
            case -4:
            return 0x2040;
            case -3:
            return 0x1010;
            case -2:
            return 0x0900;
            case -1:
            return 0x0404; 
        }
        break;
    }
   
    // Digit, star and pound keys get single bits of their own, whatever `keyMode` is.
    switch(keyCode)
    {
        case KEY_NUM0:    
        return 0x0001;
        
        case KEY_NUM1:
        return 0x0002;
        case KEY_NUM2:    
        return 0x0004;
        
        case KEY_NUM3:
        return 0x0008;
        
        case KEY_NUM4:    
        return 0x0010;
        
        case KEY_NUM5:
        return 0x0020;
        
        case KEY_NUM6:    
        return 0x0040;
        
        case KEY_NUM7:
        return 0x0080;
        
        case KEY_NUM8:    
        return 0x0100;
        
        case KEY_NUM9:
        return 0x0200;
        
        case KEY_STAR:    
        return 0x40000;
       
        case KEY_POUND:
        return 0x80000;
           
        // Any other key maps to 0 and so sets nothing.
        default: 
        return 0x00000;
    } 
}

/**
 * Sets the key's bits in `keyState`, which `resetKeys` clears every frame.
 */
public final void keyPressed(int keyCode)        
{
    System.out.println(keyCode);
    if (keyLock > 0)
    { 
        return;
    }
   
    // ORed in so that several presses within one frame are all seen by the next paint.
    keyState|=mapKey(keyCode);
}

/**
 * 释放按键消息
 */
public final void keyReleased(int keyCode)
{
    // A release clears the key from `keyState` only if the key was in this frame's snapshot.
    // Otherwise the bits go to `keyReleasedMask`, and the press stays in `keyState` until
    // `resetKeys`.
    int mask = mapKey(keyCode);
   
    if ((keyPrev & mask) != 0)
    {
        keyState  &= ~mask;
        return;
    }
    keyReleasedMask |=mask;
}

private static boolean isKeyPressed(int mask)
{
    // True if any bit of `mask` was newly pressed, so a combined mask such as 0xC020 matches any
    // of its keys.
    if ((keyPressedMask & mask) != 0)
    {
        return true;
    }
    return false;
}

public final void keyRepeated(int keyCode)
{
     if (keyLock > 0)
    { 
        return;
    }
   
    // A repeat replaces `keyState` with this key's mask, dropping any other keys gathered in this
    // frame.
    keyState = mapKey(keyCode);
}

protected final void hideNotify()
{
   
}

protected final void showNotify()
{

}

/**
 * Called at the end of every paint, and in the menu before a state change. Zeroing `keyPrev` and
 * `keyState` means no key carries over into the next frame.
 */
private void resetKeys()
{
    keyLock= 0;
    keyPrev = 0; 
    keyPressedMask   = 0;
    keyState   = 0;
}

/**
 * Frame loop on its own thread: each pass paints one frame and then waits until 200 ms have passed
 * since the frame began.
 */
public final void run()
{
    // This font must exist before the first paint, so it is made here before the loop.
    gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  
    gameFont.getHeight();
    Thread.yield();
   
    // Runs until `state` is 99, then destroys the MIDlet.
    while (state != 99)
    {  
        
        Thread.yield(); 
 
        if (keyLock > 0) 
        { 
            keyLock--; 
        }
       
        frameStart = System.currentTimeMillis();

        // `serviceRepaints` blocks until the paint requested by `repaint` has finished, so a
        // frame's logic completes before the wait starts.
        instance.repaint();            
        instance.serviceRepaints();     
 
        frameCount++;

       
        // Busy-waits with yields rather than sleeping; a frame that takes longer than 200 ms goes
        // straight on to the next.
        do          
        {
        
            Thread.yield();
          
            long elapsed = System.currentTimeMillis() - frameStart;
       
            // A negative elapsed time, such as after a clock step backwards, ends the wait at once
            // rather than spinning.
            if(elapsed >=200|| elapsed<0) 
            {
                break;
            }
        }while(true);
    }
     
    cMIDlet.instance.destroyApp( true );
}

/**
 * Resets the clip to the whole 240×320 area before filling it black, so a clip left by earlier
 * drawing does not limit the clear.
 */
private static void clearScreen( Graphics g )         
{
    g.setClip( 0, 0, screenWidth, screenHeight );
    
    g.setColor( 0x000000 );
    g.fillRect( 0, 0, screenWidth, screenHeight );
}

/**
 * Releasing a touch does nothing; touches act on press.
 */
public final void pointerReleased(int x, int y){;}

 /**
  * Draws the text four times, offset by 1 px in `color`, then once in black on top, giving black
  * text with a coloured outline, its top left at x = 50.
  */
 private static void drawOutlinedText(Graphics g, String s, int y, int color)
    {     
        g.setFont(gameFont);
       
        g.setColor(color);
        g.drawString(s	, 51, y,  Graphics.TOP | Graphics.LEFT);
        g.drawString(s	, 49, y,        Graphics.TOP | Graphics.LEFT);
        g.drawString(s	, 50, y+1,      Graphics.TOP | Graphics.LEFT);
        g.drawString(s	, 50, y-1,      Graphics.TOP | Graphics.LEFT);
       
        g.setColor(0x0);
        g.drawString(s	, 50, y,        Graphics.TOP | Graphics.LEFT);
    }


/**
 * Touch hotspots. The first group hits parts of the cat image (offset by `dy1`), and the later
 * group hits the side buttons (offset by `dy`).
 */
protected final void pointerPressed(int x, int y)
 {
  
    System.out.println("dy=="+dy+"--dy1="+dy1+"--temy=="+catOffsetY);
   
        // Touch input acts only in the game state; other screens ignore it.
        switch (state)
        {
            case 1:
            {
                // Zones are tested in order and the first hit returns, so cat-image zones take
                // precedence over the side buttons. With dy1 = -30 this zone covers x 101..144 and
                // y 139..147, and like most zones it needs the idle action.
                if ((x > 100 && x < 145 && y > 168 + dy1 && y < 178 + dy1) && (action == 0)) 
                {
                    
                        circleX = screenWidth - 30;
                    circleY = 281 + dy;
                    loadAction(1);
                    return;
                }
                else if ((x > 118 && x < 143 && y > 300 + dy1 && y < 318 + dy1)&& (action == 0))
                {
                    circleX = 24;
                    circleY = 281 + dy;
                    loadAction(2);
                    return;
                }
                else if ((((x > 145 && x < 166 && y > 146 + dy1 && y < 190 + dy1)) || ((x > 70 && x < 100 && y > 146 + dy1 && y < 190 + dy1))) 
                        && (action == 0)) 
                {
                
                    circleX = screenWidth - 30;
                    circleY =101+dy;
                    loadAction(3);
                    return;
                }
                else if (((x > 100 && x < 140 && y > 146+ dy1 && y < 163+ dy1)) && (action == 0))
                {
                    circleX = screenWidth - 30;
                    circleY =161+dy;
                    loadAction(6);
                    return;
                }
                else if (((x > 144 && x < 157 && y > 204 + dy1 && y < 232 + dy1)) && (action == 0))
                {
                    circleX = screenWidth - 30;
                    circleY = 221 + dy;
                    // Works as key 7, which starts the listen animation and the recording.
                    keyState |= 0x0080;
                    return;
                }
                else if (x > 90 && x < 145 && y > 246 + dy1 && y < 292 + dy1 &&(action == 0))
                {
                    circleX = 24;
                    circleY = 101 + dy;
                    loadAction(7);
                    return;
                }
                else if ((((x > 68 && x < 88 && y > 102 + dy1 && y < 140 + dy1)) || ((x > 150 && x < 170 && y > 102 + dy1 && y < 140 + dy1))) 
                        && (action == 0))
                {
                    circleX = 24;
                    circleY = 221 + dy;
                    loadAction(8);
                    return;
                }
                else if (x > 90 && x < 148 && y > 103 + dy1 && y < 125 + dy1 && index < 14)
                {
                    // The head zone checks `index < 14` instead of the idle action, so a hit is
                    // taken during any action while its frame index is below 14. A hit while
                    // `hitCount` is non-zero makes it a full knockout.
                    circleX = 24;
                    circleY =161+dy;
                    loadAction(9);
                    if (hitCount!=0)
                    {
                            fullKnockout  = true;
                            return;
                    }
                }
                else if (x > 190 && x < 230 && y > 260 + dy && y < 300 + dy
                    && (action == 0))
                {
                    // Side-button zones are 40 px squares around the button centres. The right
                    // column spans x 191..229, and with dy = -20 this bottom-right square spans y
                    // 241..279 around the centre at 260.
                    circleX = screenWidth - 30;
                    circleY = 281 + dy;
                    loadAction(1);
                    return;
                }
                else if (x > 5 && x < 45 && y > 260 + dy && y < 300 + dy && (action == 0))
                {
                    circleX = 24;
                    circleY = 281 + dy;
                    loadAction(2);
                    return;
                }
                else if (x > 190 && x < 230 && y > 80 + dy && y < 120 + dy && (action == 0))
                {
                    circleX = screenWidth - 30;
                    circleY = 101 + dy;
                    loadAction(3);
                    return;
                }
                else if (x > 190 && x < 230 && y > 140 + dy && y < 180 + dy && (action == 0))
                {
                    circleX = screenWidth - 30;
                    circleY =161+dy;
                    loadAction(6);
                    return;
                }
                else if (x > 190 && x < 230 && y > 200 + dy && y < 240 + dy && (action == 0))
                {
                    circleX = screenWidth - 30;
                    circleY = 221 + dy;
                    // Works as key 7, which starts the listen animation and the recording.
                    keyState |= 0x0080;
                    return;
                }
                else if (x > 190 && x < 230 && y > 200 + dy && y < 240 + dy)
                {
                    // Works as key 7, which stops a recording.
                    keyState |= 0x0080;
                    return;
                }
                else if (x > 5 && x < 45 && y > 80 + dy && y < 120 + dy && (action == 0))
                {
                    circleX = 24;
                    circleY = 101 + dy;
                    loadAction(7);
                    return;
                }
                else if (x > 5 && x < 45 && y > 200 + dy && y < 240 + dy && (action == 0))
                {
                    circleX = 24;
                    circleY = 221 + dy;
                
                    loadAction(8);
                    return;
                    }
                else if (x > 5 && x < 45 && y > 140 + dy && y < 180 + dy && index < 14)
                {
                    // The left head-hit button follows the same `index < 14` rule as the head
                    // zone.
                    circleX = 24;
                    circleY =161+dy;
                    loadAction(9);
                    if (hitCount!=0)
                    {
                        fullKnockout  = true;
                        break;
                        }
                    }
                break;
                }
            }
            }

/**
 * Switches the cat to animation `ad`, first loading any frames it still lacks. Blink, listen, yawn
 * and say frames are checked on every call, the other animations only for their own code. Images
 * already present are kept, so repeated calls reload nothing. The previous animation's frames are
 * left in place; callers free them with `releaseFrames` before switching.
 */
public final void loadAction(int ad)
{
    try
        {
        for (int i = 0; i < blink.length; i++)
        {
            if (blink[i] == null)
            {
                blink[i] = Image.createImage("/blink/cat_blink000" + i +".png");
            }
        }
        switch (ad)
        {
            case 1:
            for (int i = 0; i < drink.length; i++)
            {
                // Frame numbers are padded to four digits: frame 3 loads /drink/cat_drink0003.png
                // and frame 12 loads /drink/cat_drink0012.png.
                if (i < 10)
                {
                    if (drink[i] == null)
                    {
                        drink[i] = Image.createImage("/drink/cat_drink000" + i +".png");
                    }
                }
                else if (drink[i] == null)
                    {
                        drink[i] = Image.createImage("/drink/cat_drink00" +i +".png");
                    }
            }
            break;
            case 2:
            for (int i = 0; i < foot_left.length; i++)
            {
                if (i < 10)
                {
                    if (foot_left[i] == null)
                    {
                        foot_left[i] = Image.createImage("/foot_left/cat_foot_left000" + i +".png");
                    }
                }
                else if (foot_left[i] == null)
                    {
                        foot_left[i] = Image.createImage("/foot_left/cat_foot_left00" +i +".png");
                    }
            }
            break;

            case 3:
            for (int i = 0; i < happy_simple.length; i++)
            {
                if (i < 10)
                {
                    if (happy_simple[i] == null)
                    {
                        happy_simple[i] = Image.createImage("/happy_simple/cat_happy_simple000" + i +".png");
                    }
                }
                else if (happy_simple[i] == null)
                    {
                        happy_simple[i] = Image.createImage("/happy_simple/cat_happy_simple00" +i +".png");
                    }
            }
            break;
            // Actions 4 and 9 share the 13 knockout images.
            case 4:
            for (int i = 0; i < knockout.length; i++)
            {
                if (i < 10)
                {
                    if (knockout[i] == null)
                    {
                        knockout[i] = Image.createImage("/knockout/cat_knockout000" + i +".png");
                    }
                }
                else if (knockout[i] == null)
                    {
                        knockout[i] = Image.createImage("/knockout/cat_knockout00" +i +".png");
                    }
            }
            break;
            case 6:
            for (int i = 0; i < sneeze.length; i++)
            {
                if (i < 10)
                {
                    if (sneeze[i] == null)
                    {
                        sneeze[i] = Image.createImage("/sneeze/cat_sneeze000" + i +".png");
                    }
                }
                else if (sneeze[i] == null)
                    {
                        sneeze[i] = Image.createImage("/sneeze/cat_sneeze00" +i +".png");
                    }
            }
            break;
            case 7:
            for (int i = 0; i < stomach.length; i++)
            {
                if (i < 10)
                {
                    if (stomach[i] == null)
                    {
                        stomach[i] = Image.createImage("/stomach/cat_stomach000" + i +".png");
                    }
                }
                else if (stomach[i] == null)
                    {
                        stomach[i] = Image.createImage("/stomach/cat_stomach00" +i +".png");
                    }
            }
             break;
             case 9:
            for (int i = 0; i < knockout.length; i++)
            {
                if (i < 10)
                {
                    if (knockout[i] == null)
                    {
                        knockout[i] = Image.createImage("/knockout/cat_knockout000" + i +".png");
                    }
                }
                else if (knockout[i] == null)
                    {
                        knockout[i] = Image.createImage("/knockout/cat_knockout00" +i +".png");
                    }
            }
             break;
        }
            for (int i = 0; i < listen.length; i++)
        {
                if (i < 10)
                {
                    if (listen[i] == null)
                    {
                        listen[i] = Image.createImage("/listen/cat_listen000" + i +".png");
                    }
                }
                else if (listen[i] == null)
                    {
                        listen[i] = Image.createImage("/listen/cat_listen00" +i +".png");
                    }
            }
        
        for (int i = 0; i < yawn.length; i++)
        {
                if (i < 10)
                {
                    if (yawn[i] == null)
                    {
                        yawn[i] = Image.createImage("/yawn/cat_zeh000" + i +".png");
                    }
                }
                else if (yawn[i] == null)
                    {
                        yawn[i] = Image.createImage("/yawn/cat_zeh00" +i +".png");
                    }
        }
            
        for (int i = 0; i < say.length; i++)
        {
                if (i < 10)
                {
                    if (say[i] == null)
                    {
                        // Talking frames use two digits instead, giving /say/cat_say00.png and
                        // /say/cat_say01.png.
                        say[i] = Image.createImage("/say/cat_say0" + i +".png");
                    }
                }
                else if (say[i] == null)
            {
                        say[i] = Image.createImage("/say/cat_say" +i +".png");
                    }
        }
         // Reached only when every load succeeded. If one fails, the exception is printed,
         // `action` and `index` keep their old values, and frames loaded before the failure stay
         // in place.
         idleFrames =  0;
        index =  0;
         action    =  ad;
        
    }catch(Exception _e)
    {
        System.out.println("CatGameCanvas.loadAction()   " + _e);
    }
    }

/**
 * Frees the frames of the current `action`, so it must be called before `loadAction` switches to
 * another one. Blink, listen, yawn and say frames freed here come back on the next `loadAction`
 * call.
 */
private void releaseFrames()
{
    switch (action)
    {
        case 0:
        for (int i = 0; i < blink.length; i++)
        {
            blink[i] = null;
        }
        System.gc();
        break;
        case 1:
        for (int i = 0; i < drink.length; i++)
        {
            drink[i] = null;
        }
        System.gc();
        break;
        case 2:
        for (int i = 0; i < foot_left.length; i++)
        {
            foot_left[i] = null;
        }
        System.gc();
        break;
        case 3:
        for (int i = 0; i < happy_simple.length; i++)
        {
            happy_simple[i] = null;
        }
        System.gc();
        break;
        case 4:
        for (int i = 0; i < knockout.length; i++)
        {
            knockout[i] = null;
        }
        System.gc();
        break;
        
        case 5:
        for (int i = 0; i < listen.length; i++)
        {
           listen[i] =null;
        }
        System.gc();
        break;
        case 6:
        for (int i = 0; i < sneeze.length; i++)
            {
           sneeze[i] = null;
            }
        System.gc();
        break;
        case 7:
        for (int i = 0; i < stomach.length; i++)
            {
           stomach[i] = null;
            }
        System.gc();
        break;
        case 8:
        for (int i = 0; i < yawn.length; i++)
            {
           yawn[i] = null;
            }
        System.gc();
        break;
        case 9:
        for (int i = 0; i < knockout.length; i++)
            {
           knockout[i] = null;
            }
        System.gc();
        break;
        case 10:
        for (int i=0;i<say.length;i++)
        {
            say[i] = null;
        }
        System.gc();
        break;
        
  }
   System.out.println("clean  " + action);
}

/**
 * Sets the game layout and loads the background, buttons and circles, then enters the idle action.
 * Only missing images are loaded, so a later game reuses them. An exception is printed, and any
 * images after the failing one stay unloaded.
 */
private void loadData()
{
    try
        {
        action = 0;
       
        catOffsetY = -10;
        // The cat is centred at (120, 160) and drawn 10 px higher through `catOffsetY`.
        cx = screenWidth / 2;
        cy = screenHeight  / 2;
        // `dy1` moves the touch zones on the cat up 30 px, and `dy` moves the buttons, the button
        // zones and the circle up 20 px.
        dy1 = -30;
        dy = -20;
        circleX = 24;
        circleY = 101 + dy;
        //背景图片
        if (imgBg == null)
        {
            imgBg  = Image.createImage("/bgscaled.jpg");
        }
        //4对按钮的静态图片
        for (int i = 0; i < 8; i++)
        {
            if (buttons[i] == null)
            {
                // Buttons 0 to 3 form the left column and 4 to 7 the right one.
                buttons[i] = Image.createImage("/anniu/tb_0"+i +".png");
            }
        }
        //4个圆圈的静态图片
        for (int i = 0; i < 4; i++)
        {
            if (circles[i] == null)
            {
                circles[i] = Image.createImage("/anniu/quan_0"+i +".png");
            }
        }
        
        loadAction(0);
    }catch(Exception e)
    {
        e.printStackTrace();
    }
}
/**
 * Plays one sound from /sound/ on a new Player each time, so sounds can overlap. A failure is
 * printed and the animation carries on.
 */
private void playSound(String  sound,int count)    
{
    
    
    if (sound == null)
    {
        return;
    }
    
    try
    { 
        // The files listed in `music` are all WAV.
        Player p = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + sound), "audio/x-wav");

        // Realized and prefetched before start, which readies the media so that start can begin
        // playback.
        p.realize();
        p.prefetch();
        p.setLoopCount(1);
        // Each player is closed once its sound has played, which releases it.
        p.addPlayerListener(new PlayerListener()
        {
            public void playerUpdate(Player player, String event, Object eventData)
            {
                if (event.equals(PlayerListener.END_OF_MEDIA))
                {
                    player.close();
                }
            }
        });
        // The listener is attached before `start`, so it is in place when playback ends.
        p.start();
        
        }catch(Exception e)
    {
        System.out.println("Music Exception error= " + e);
    }
 }
// 字符串自动分行处理, 超宽的字符放到下一行
           
    private String[] breakLines(int width, Font font, String text, char splitChar )
    {
        // Greedy line break: characters are added while the running width stays below `width`; a
        // separator ends the line and is dropped.
        Vector v = new Vector();
        
   		String temp  = "";
        int l = 0;
        
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
  
    	   	// Example with 20 px characters and a width of 180: the ninth character brings `l` to
    	   	// 180, which is not below 180, so the line closes with eight characters and the ninth
    	   	// is read again for the next line.
    	   	l += font.charWidth( c );
            
            if( l < width && c != splitChar )
     	       	temp += c;
            else 
            {
                if (c != splitChar)
                {
                    // Steps back so that the character which overflowed starts the next line. A
                    // separator is not stepped back and so is consumed.
                    i -= 1;
                }
                
            // Two separators in a row give an empty line, and characters after the last break are
            // not added, so only text ending with a separator keeps its last line, as `helpText`
            // does.
            v.addElement( temp );
            
            l = 0;
            
            temp = "";
            }
        }
        
        // Copies the Vector into an array sized to the exact line count.
        String[] lines = new String[ v.size() ];
        
       	for( int i = 0; i < lines.length; i++ )
        {
           	lines[i] = (String)v.elementAt( i );
        }
            v = null;
        
    	System.gc();
        
        return lines;
    }
}
