/*
 * A full-screen canvas that runs in three states kept in the static `state`. In state 0 it shows
 * the splash with the fee image on top until a soft key or tap. In state 1 it shows a darkened
 * splash with a progress bar that a background thread advances. In state 2 it shows a wrapped,
 * scrollable message with a title and two soft-key labels. Key and pointer handlers pick an action
 * by comparing the label on screen with the label constants, then call the GameHost or another
 * show method; once a start is requested in state 2, the run loop stops itself and hands control
 * to the host.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PayScreen extends Canvas implements Runnable {
      private String title = "\u6e29\u99a8\u63d0\u793a";
      private String message = "";
      private String leftLabel = "";
      private String rightLabel = "";
      private String activateFailText = "\u6fc0\u6d3b\u5931\u8d25,\u8bf7\u9000\u51fa\u6e38\u620f\u540e\u518d\u8fdb\u5165\u6e38\u620f\u6fc0\u6d3b\uff0c\u5982\u9700\u8054\u7f51\u8bf7\u52a1\u5fc5\u9009\u62e9CMWAP\u63a5\u5165\u70b9\uff01";
      /**
       * paint compares message against this text, and a match draws it as one centred line instead
       * of wrapped, scrollable text.
       */
      private String paySuccessText = "\u606d\u559c\u4ed8\u8d39\u6210\u529f.";
      private String payFailText = "\u6fc0\u6d3b\u5931\u8d25,\u8bf7\u9000\u51fa\u6e38\u620f\u540e\u518d\u8fdb\u5165\u6e38\u620f\u6fc0\u6d3b\uff0c\u5982\u9700\u8054\u7f51\u8bf7\u52a1\u5fc5\u9009\u62e9CMWAP\u63a5\u5165\u70b9\uff01";
      /**
       * The label fields double as action keys: the input handlers compare leftLabel and
       * rightLabel against these with equals, and the first match in each if-chain wins, so each
       * value must stay distinct from the others.
       */
      private String nextLabel = "\u4e0b\u4e00\u6b65";
      private String otherLabel = "\u5176\u4ed6";
      private String backLabel = "\u8fd4\u56de";
      private String returnLabel = "\u8fd4\u56de\u6e38\u620f";
      private String enterLabel = "\u8fdb\u5165\u6e38\u620f";
      private Graphics graphics;
      private Font font;
      private GameHost host = null;
      /**
       * These three flags are recomputed on every state 2 paint and read by the input handlers, so
       * scrolling always uses the values from the last paint.
       */
      private boolean overflowing = false;
      private boolean canScrollDown = false;
      private boolean canScrollUp = false;
      private int screenWidth = 240;
      private int screenHeight = 320;
      /**
       * Static, so it is shared by the UI thread, the input handlers and the run loop.
       */
      public static byte state;
      /**
       * Set by input and consumed by the run thread; transitionDone makes sure enterGame is called
       * once, and clearing running ends the loop.
       */
      private boolean startRequested = false;
      private boolean transitionDone = false;
      private boolean running = true;
      /**
       * Cache of the wrapped message; resetScroll sets it to null so the next paint wraps the new
       * message again.
       */
      private Vector wrappedLines = null;
      private Image feeImage = null;
      private Image splashImage = null;
      private int[] pixelBuffer;
      /**
       * Width in pixels of the progress bar fill, capped by run at screenWidth - 10.
       */
      int progress = 0;
      private Thread loadThread;
      /**
       * dragStart and dragEnd take turns holding the newest pointer y, switched by dragToggle.
       */
      private int dragStart;
      private int dragEnd;
      private boolean dragToggle = true;
      private boolean dragFirst = true;
      /**
       * Zero or negative pixel shift added to each line's y; when the text overflows, paint clamps
       * it to the range from h minus text height up to 0.
       */
      private int scrollOffset = 0;

      /**
       * Full-screen mode is requested before init, so the sizes init reads with getWidth and
       * getHeight come after that request.
       */
      public PayScreen(GameHost host) {
            setFullScreenMode(true);
            this.host = host;
            this.init();
            host.getDisplay().setCurrent(this);
      }

      public final void init() {
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            // One ARGB int per screen pixel, so drawRGB in state 1 can cover the whole screen with
            // a scan length of screenWidth.
            this.pixelBuffer = new int[this.screenWidth * this.screenHeight];

            // semi-transparent black overlay drawn over the splash while loading
            for(int i = 0; i < this.pixelBuffer.length; ++i) {
                  // Alpha 0x88 darkens the splash to a bit over half when drawRGB processes alpha.
                  this.pixelBuffer[i] = 0x88000000;
            }

            // Either image may be null if loading fails; paint tries to load again whenever it
            // finds one missing.
            this.feeImage = loadImage("fee.png");
            this.splashImage = loadImage("splash.jpg");
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            state = 0;
            // The thread is only created here; startLoading starts it.
            this.loadThread = new Thread(this);
      }

      /**
       * The leading slash makes the path resolve from the root of the application's resources; on
       * IOException the trace is printed and null is returned.
       */
      private static Image loadImage(String path) {
            Image img = null;

            try {
                  img = Image.createImage("/" + path);
            } catch (IOException e) {
                  e.printStackTrace();
            }

            return img;
      }

      protected final void paint(Graphics g) {
            g.setFont(this.font);
            // The Graphics is kept so the key and pointer handlers can read the font height, which
            // means those handlers depend on a paint having run first.
            this.graphics = g;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            switch(state) {
                  case 0:
                        if (this.splashImage != null) {
                              g.drawImage(this.splashImage, 0, 0, 0);
                        } else {
                              // The show methods for state 2 set splashImage to null, so returning
                              // to this state loads it again.
                              this.splashImage = loadImage("splash.jpg");
                              g.drawImage(this.splashImage, 0, 0, 0);
                        }

                        if (this.feeImage != null) {
                              g.drawImage(this.feeImage, 0, 0, 0);
                        } else {
                              this.feeImage = loadImage("fee.png");
                              g.drawImage(this.feeImage, 0, 0, 0);
                        }
                        break;
                  case 1:
                        if (this.splashImage != null) {
                              g.drawImage(this.splashImage, 0, 0, 0);
                        } else {
                              this.splashImage = loadImage("splash.jpg");
                              g.drawImage(this.splashImage, 0, 0, 0);
                        }

                        // drawRGB with processAlpha true blends the translucent buffer over the
                        // splash instead of replacing it.
                        g.drawRGB(this.pixelBuffer, 0, this.screenWidth, 0, 0, this.screenWidth, this.screenHeight, true);
                        g.setColor(0xB8860B);
                        // The bar's y is h/2 + h/4 + h/8; for a height of 320 that is 160 + 80 +
                        // 40 = 280. The outline is 7 pixels tall, and the fill starts 2 pixels
                        // lower with a height of 4 and a width of progress.
                        g.drawRect(0, this.screenHeight / 2 + this.screenHeight / 4 + this.screenHeight / 8, this.screenWidth, 7);
                        g.setColor(0xE3DCCA);
                        g.fillRect(0, this.screenHeight / 2 + this.screenHeight / 4 + this.screenHeight / 8 + 2, this.progress, 4);
                        g.setColor(0xFFFF00);
                        // The caption sits one and a half font heights above the progress bar,
                        // which is at 7/8 of the height.
                        g.drawString("\u6e38\u620f\u52a0\u8f7d\u4e2d...", this.screenWidth / 2, this.screenHeight / 2 + this.screenHeight / 4 + this.screenHeight / 8 - g.getFont().getHeight() / 2 * 3, Graphics.HCENTER | Graphics.TOP);
                        break;
                  case 2:
                        // The text area has a 5-pixel margin on each side and leaves room for the
                        // title row and the label row; for a 240x320 screen with 20-pixel lines, w
                        // = 230 and h = 280.
                        int w = this.getWidth() - 10;
                        int h = this.getHeight() - 20 - g.getFont().getHeight();
                        // The text overflows when its wrapped height is more than h - 5; with the
                        // numbers above, 15 lines give 300 > 275.
                        this.overflowing = this.measureText(g, this.message, w) > h - 5;
                        // The flags use the offset as it stands before the clamping below. With a
                        // text height of 300 and h = 280, the lowest offset is -20; at offset 0,
                        // canScrollUp is true and canScrollDown is false.
                        this.canScrollDown = this.overflowing && this.scrollOffset < 0;
                        this.canScrollUp = this.overflowing && this.scrollOffset > h - this.measureText(g, this.message, w);
                        // keep the scroll offset within the text bounds
                        if (this.overflowing && this.scrollOffset > 0) {
                              this.scrollOffset = 0;
                        }

                        // Lower clamp, so the last line cannot rise above the bottom of the text
                        // area.
                        if (this.overflowing && this.scrollOffset < h - this.measureText(g, this.message, w)) {
                              this.scrollOffset = h - this.measureText(g, this.message, w);
                        }

                        g.setColor(0);
                        int text_offset;
                        if (!this.message.equals(this.paySuccessText)) {
                              // The text starts one font height down, below the title row.
                              text_offset = g.getFont().getHeight();
                              if (this.wrappedLines == null) {
                                    this.wrappedLines = wrapText(this.message, g.getFont(), w);
                              }

                              for(int i = 0; i < this.wrappedLines.size(); ++i) {
                                    // Each line is clipped to the text area, so lines scrolled
                                    // past its top or bottom are cut off; line i is drawn at
                                    // text_offset + i * fontHeight + scrollOffset.
                                    g.setClip(5, text_offset, w, h);
                                    g.drawString((String)this.wrappedLines.elementAt(i), 5, text_offset + g.getFont().getHeight() * i + this.scrollOffset, 0);
                              }

                              // Restores the full clip so the title and labels outside the text
                              // area can draw.
                              g.setClip(0, 0, this.getWidth(), this.getHeight());
                        } else {
                              g.drawString(this.message, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                        }

                        // Subtraction binds tighter than >>, so x is (width - titleWidth) / 2,
                        // which centres the title.
                        g.drawString(this.title, this.getWidth() - g.getFont().stringWidth(this.title) >> 1, 0, 0);
                        // The labels sit 3 pixels in from the bottom-left and bottom-right
                        // corners.
                        g.drawString(this.leftLabel, 3, this.getHeight() - g.getFont().getHeight() - 3, 0);
                        g.drawString(this.rightLabel, this.getWidth() - g.getFont().stringWidth(this.rightLabel) - 3, this.getHeight() - g.getFont().getHeight() - 3, 0);
            }

      }

      protected final void keyPressed(int keyCode) {
            // normalize soft keys to -21 (left) / -22 (right) and other keys to game actions
            try {
                  int gameAction = this.getGameAction(keyCode);
                  // Digit keys skip the mapping and keep their raw codes.
                  if (keyCode != KEY_NUM0 && keyCode != KEY_NUM1 && keyCode != KEY_NUM2 && keyCode != KEY_NUM3 && keyCode != KEY_NUM4 && keyCode != KEY_NUM5 && keyCode != KEY_NUM6 && keyCode != KEY_NUM7 && keyCode != KEY_NUM8 && keyCode != KEY_NUM9) {
                        // Key codes ±21 or ±6 reported as FIRE count as the left soft key, and ±22
                        // or ±7 as the right soft key; those codes without a game action are
                        // mapped the same way. Any other key that has a game action is replaced by
                        // that action constant, such as UP.
                        if (gameAction == FIRE && (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 6)) {
                              keyCode = -21;
                        } else if (gameAction == FIRE && (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 7)) {
                              keyCode = -22;
                        } else if (gameAction == 0 && (Math.abs(keyCode) == 21 || keyCode == -6)) {
                              keyCode = -21;
                        } else if (gameAction == 0 && (Math.abs(keyCode) == 22 || keyCode == -7)) {
                              keyCode = -22;
                        } else if (gameAction != 0) {
                              keyCode = gameAction;
                        }
                  }
            } catch (Exception e) {
                  // getGameAction throws IllegalArgumentException for a code that is not valid, so
                  // this fallback maps -1 to -5 to the directions and FIRE, and -6 and -7 to the
                  // soft keys.
                  if (keyCode == -1) {
                        keyCode = UP;
                  }

                  if (keyCode == -2) {
                        keyCode = DOWN;
                  }

                  if (keyCode == -3) {
                        keyCode = LEFT;
                  }

                  if (keyCode == -4) {
                        keyCode = RIGHT;
                  }

                  if (keyCode == -5) {
                        keyCode = FIRE;
                  }

                  if (keyCode == -6) {
                        keyCode = -21;
                  }

                  if (keyCode == -7) {
                        keyCode = -22;
                  }
            }

            switch(state) {
                  case 0:
                        // In state 0 either soft key starts loading; other keys are only printed.
                        switch(keyCode) {
                              case -22:
                                    this.startLoading();
                                    return;
                              case -21:
                                    this.startLoading();
                                    return;
                              default:
                                    System.out.println(keyCode);
                                    return;
                        }
                  case 1:
                        return;
                  case 2:
                        switch(keyCode) {
                              case -22:
                                    // An empty label matches none of the constants, so a soft key
                                    // with no label does nothing.
                                    if (this.rightLabel.equals(this.nextLabel)) {
                                          this.host.showNextStep();
                                          return;
                                    } else if (this.rightLabel.equals(this.enterLabel)) {
                                          this.startRequested = true;
                                          return;
                                    } else if (this.rightLabel.equals(this.backLabel)) {
                                          this.showActivateFail();
                                          return;
                                    } else if (this.rightLabel.equals(this.returnLabel)) {
                                          this.host.returnToGame();
                                          return;
                                    } else if (this.rightLabel.equals(this.otherLabel)) {
                                          this.showPayFail();
                                          return;
                                    }
                                    break;
                              case -21:
                                    if (this.leftLabel.equals(this.nextLabel)) {
                                          this.host.showNextStep();
                                          return;
                                    } else if (this.leftLabel.equals(this.enterLabel)) {
                                          this.startRequested = true;
                                          return;
                                    } else if (this.leftLabel.equals(this.backLabel)) {
                                          this.showActivateFail();
                                          return;
                                    } else if (this.leftLabel.equals(this.returnLabel)) {
                                          this.host.returnToGame();
                                          return;
                                    } else if (this.leftLabel.equals(this.otherLabel)) {
                                          this.showPayFail();
                                          return;
                                    }
                                    break;
                              case UP:
                                    // UP raises the offset by one line height to bring earlier
                                    // lines back into view. It is allowed only when the last paint
                                    // set canScrollDown, and the change shows at the run loop's
                                    // next repaint.
                                    if (this.canScrollDown) {
                                          this.scrollOffset += this.graphics.getFont().getHeight();
                                          return;
                                    }
                                    break;
                              case LEFT:
                                    return;
                              case RIGHT:
                                    return;
                              case DOWN:
                                    if (this.canScrollUp) {
                                          this.scrollOffset -= this.graphics.getFont().getHeight();
                                          return;
                                    }
                                    break;
                              case FIRE:
                                    return;
                              default:
                                    System.out.println(keyCode);
                        }
                  default:
            }
      }

      protected final void keyReleased(int keyCode) {
      }

      /**
       * Because the target field alternates, the delta is always the current y minus the previous
       * y, and it is 0 on the first event of a drag. For example, a drag from y = 100 to y = 112
       * gives +12. A positive delta scrolls the text down and a negative one scrolls it up, each
       * only when the matching flag allows.
       */
      protected final void pointerDragged(int x, int y) {
            int scrollDelta = 0;
            if (this.dragFirst) {
                  this.dragStart = y;
                  this.dragEnd = y;
                  this.dragFirst = false;
            } else if (this.dragToggle) {
                  this.dragStart = y;
            } else {
                  this.dragEnd = y;
            }

            if (this.dragToggle) {
                  scrollDelta = this.dragStart - this.dragEnd;
            } else {
                  scrollDelta = this.dragEnd - this.dragStart;
            }

            this.dragToggle = !this.dragToggle;
            if (scrollDelta > 0 && this.canScrollDown) {
                  this.scrollOffset += scrollDelta;
            } else if (scrollDelta < 0 && this.canScrollUp) {
                  this.scrollOffset += scrollDelta;
            }

      }

      protected final void pointerPressed(int x, int y) {
            switch(state) {
                  case 0:
                        this.startLoading();
                        return;
                  case 1:
                        return;
                  case 2:
                        // The left hotspot is x between 0 and 3 font heights, and y within the
                        // bottom 2 font heights; with 20-pixel lines on a 320-pixel screen that is
                        // x from 1 to 59 and y from 281 to 319.
                        if (x > 0 && x < 3 * this.graphics.getFont().getHeight() && y < this.getHeight() && y > this.getHeight() - 2 * this.graphics.getFont().getHeight()) {
                              if (this.leftLabel.equals(this.nextLabel)) {
                                    this.host.showNextStep();
                              } else if (this.leftLabel.equals(this.enterLabel)) {
                                    this.startRequested = true;
                              } else if (this.leftLabel.equals(this.backLabel)) {
                                    this.showActivateFail();
                              } else if (this.leftLabel.equals(this.returnLabel)) {
                                    this.host.returnToGame();
                              } else if (this.leftLabel.equals(this.otherLabel)) {
                                    this.showPayFail();
                              }
                        } else if (x < this.getWidth() && x > this.getWidth() - 3 * this.graphics.getFont().getHeight() && y < this.getHeight() && y > this.getHeight() - 2 * this.graphics.getFont().getHeight()) {
                              // The right hotspot mirrors the left one at the right edge and uses
                              // the same label dispatch as the right soft key.
                              if (this.rightLabel.equals(this.nextLabel)) {
                                    this.host.showNextStep();
                              } else if (this.rightLabel.equals(this.enterLabel)) {
                                    this.startRequested = true;
                              } else if (this.rightLabel.equals(this.backLabel)) {
                                    this.showActivateFail();
                              } else if (this.rightLabel.equals(this.returnLabel)) {
                                    this.host.returnToGame();
                              } else if (this.rightLabel.equals(this.otherLabel)) {
                                    this.showPayFail();
                              }
                        }
                  default:
            }
      }

      /**
       * state is set to 1 before the thread starts, so the thread's first pass animates progress.
       * repaint with serviceRepaints draws the loading screen right away. The caller is then
       * blocked for two seconds while the thread advances the bar, and only after that is the host
       * notified.
       */
      private void startLoading() {
            state = 1;
            this.feeImage = null;
            this.loadThread.start();
            this.repaint();
            this.serviceRepaints();

            try {
                  Thread.sleep(2000L);
            } catch (InterruptedException e) {
                  e.printStackTrace();
            }

            this.host.onLoadingStarted();
      }

      protected final void pointerReleased(int x, int y) {
            // Resetting dragFirst makes the next drag start from its own first y, so no jump is
            // carried over from the last gesture.
            this.dragFirst = true;
      }

      /**
       * Greedy wrap by character width: a line ends before the character that would push it past
       * font_width. With a width of 100 and 30-pixel characters, 3 characters make 90, and a
       * fourth would make 120, so each line holds 3. An empty string gives an empty Vector.
       */
      private static Vector wrapText(String s, Font font, int font_width) {
            Vector lines = new Vector();
            int width = 0;
            int offset0 = 0;
            char[] chs = s.toCharArray();

            for(int i = 0; i < chs.length; ++i) {
                  width += font.charWidth(chs[i]);
                  if (i < chs.length - 1 && width + font.charWidth(chs[i + 1]) > font_width) {
                        lines.addElement(s.substring(offset0, i + 1));
                        offset0 = i + 1;
                        width = 0;
                  }
            }

            if (width > 0) {
                  lines.addElement(s.substring(offset0));
            }

            return lines;
      }

      /**
       * Returns the wrapped height as line count times font height, wrapping again on every call.
       */
      private int measureText(Graphics g, String text, int fontWidth) {
            Vector lines = wrapText(text, g.getFont(), fontWidth);
            return lines.size() * g.getFont().getHeight();
      }

      /**
       * Both labels are left empty, so neither soft key does anything, and the splash reference is
       * kept, unlike in the other show methods.
       */
      public final void showText(String s) {
            this.message = s;
            this.resetScroll();
            state = 2;
            this.repaint();
            this.serviceRepaints();
      }

      /**
       * Also clears both labels, so callers must set their labels after calling this.
       */
      private void resetScroll() {
            this.scrollOffset = 0;
            this.wrappedLines = null;
            this.leftLabel = "";
            this.rightLabel = "";
      }

      public final void showTextWithNext(String s) {
            this.message = s;
            this.resetScroll();
            this.leftLabel = this.nextLabel;
            this.rightLabel = this.otherLabel;
            state = 2;
            // State 2 never draws the splash, so the reference is dropped; paint loads it again if
            // state 0 or 1 is shown later.
            this.splashImage = null;
            this.repaint();
            this.serviceRepaints();
      }

      public final void showActivateFail() {
            this.message = this.activateFailText;
            this.resetScroll();
            this.rightLabel = this.returnLabel;
            state = 2;
            this.splashImage = null;
            this.repaint();
            this.serviceRepaints();
      }

      public final void showPaySuccess() {
            this.message = this.paySuccessText;
            this.resetScroll();
            // Pressing the enter label sets startRequested, which the run loop turns into the
            // hand-off to the host.
            this.rightLabel = this.enterLabel;
            state = 2;
            this.splashImage = null;
            this.repaint();
            this.serviceRepaints();
      }

      public final void showTextWithBack(String s) {
            this.message = s;
            this.resetScroll();
            this.leftLabel = this.nextLabel;
            this.rightLabel = this.backLabel;
            state = 2;
            this.splashImage = null;
            this.repaint();
            this.serviceRepaints();
      }

      public final void showPayFail() {
            this.message = this.payFailText;
            this.resetScroll();
            this.rightLabel = this.returnLabel;
            state = 2;
            this.splashImage = null;
            this.repaint();
            this.serviceRepaints();
      }

      /**
       * Each pass repaints and then sleeps 200 ms. In state 1 the progress grows by 4 with an
       * extra one-second sleep until it reaches 50, then by 1 per pass. That means 13 slow steps
       * bring it to 52, after which it grows about 5 pixels a second up to the cap.
       */
      public final void run() {
            while(this.running) {
                  if (state == 1) {
                        if (this.progress < 50) {
                              this.progress += 4;

                              try {
                                    Thread.sleep(1000L);
                              } catch (InterruptedException e) {
                                    e.printStackTrace();
                              }
                        } else {
                              ++this.progress;
                        }

                        if (this.progress > this.screenWidth - 10) {
                              this.progress = this.screenWidth - 10;
                        }
                  } else if (state == 2 && this.startRequested && !this.transitionDone) {
                        this.running = false;
                        this.feeImage = null;
                        this.splashImage = null;
                        this.host.enterGame();
                        this.transitionDone = true;
                  }

                  this.repaint();
                  this.serviceRepaints();

                  try {
                        Thread.sleep(200L);
                  } catch (InterruptedException e) {
                        e.printStackTrace();
                  }
            }

      }

      /**
       * Every reference is set to null and a collection is requested; paint in state 2 calls
       * equals on message, so the canvas must not be painted after this.
       */
      public final void dispose() {
            this.title = null;
            this.message = null;
            this.leftLabel = null;
            this.rightLabel = null;
            this.activateFailText = null;
            this.paySuccessText = null;
            this.payFailText = null;
            this.enterLabel = null;
            this.backLabel = null;
            this.returnLabel = null;
            this.nextLabel = null;
            this.otherLabel = null;
            this.graphics = null;
            this.font = null;
            this.wrappedLines = null;
            this.feeImage = null;
            this.splashImage = null;
            this.pixelBuffer = null;
            this.loadThread = null;
            System.gc();
      }
}
