/*
 * Shows story text one page at a time with a typewriter effect. loadText reads the whole language
 * file once. paginate cuts the current page out of it, runs any '#' or '>>>' directive at its
 * start against the GameScreen, and wraps the rest into lines. Each render call draws the revealed
 * part of those lines and reveals one more character, so paginate must run before render. turnPage
 * and turnPageChecked keep page within 1..maxPage and re-paginate.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    protected static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int charsRevealed = 0;
    private int[] lineEnds = null;
    private byte visibleLines = 0;
    protected byte scrollOffset = 0;
    protected byte savedScroll = 0;
    protected boolean typing = true;
    private String[] lines = null;
    private String text;
    private byte reserved = 0;
    private byte pauseTicks = 0;
    protected int page;
    protected int maxPage = 21;
    private GameScreen game;
    private int lineHeight = font.getHeight() + 3;

    public TextPager(GameScreen game) {
        this.game = game;
    }

    public final void loadText() {
        // The file name is built from the language number, so language 2 gives /data002.txt;
        // reading starts at page 2.
        this.text = this.readResource("/data00" + this.game.language + ".txt");
        this.page = 2;
    }

    /**
     * Turns the page and shows it whole by setting charsRevealed to the last line end, leaving
     * typing set so that render marks the page finished.
     */
    public final void turnPage(boolean forward) {
        if (forward) {
            if (this.page < this.maxPage) {
                ++this.page;
            }
        } else if (this.page > 1) {
            --this.page;
        }

        this.paginate();
        if (this.lineEnds != null) {
            this.charsRevealed = this.lineEnds[this.lineEnds.length - 1];
        }

        this.typing = true;
    }

    /**
     * With skipCheck false, a page whose charsRevealed has not passed the last line end is
     * completed instead of turned. Otherwise the page moves and revealing restarts from 0.
     */
    public final void turnPageChecked(boolean forward, boolean skipCheck) {
        if (!skipCheck && this.charsRevealed <= this.lineEnds[this.lineEnds.length - 1]) {
            this.charsRevealed = this.lineEnds[this.lineEnds.length - 1];
        } else {
            if (forward) {
                if (this.page < this.maxPage) {
                    ++this.page;
                }
            } else if (this.page > 1) {
                --this.page;
            }

            this.paginate();
            this.charsRevealed = 0;
            this.typing = true;
        }
    }

    /**
     * Pages are the newline-separated lines of text, counted from 1. pageStart begins at 1,
     * skipping the file's first character. Each page stops one character before its newline,
     * dropping that character.
     */
    protected final void paginate() {
        String src = this.text;
        int pageStart = 1;
        String raw = null;
        int pos = 1;

        int i;
        for (i = 0; i < src.length(); ++i) {
            if (src.charAt(i) == '\n') {
                if (pos == this.page) {
                    raw = src.substring(pageStart, i - 1);
                    break;
                }

                ++pos;
                pageStart = i + 1;
            }
        }

        String parsed = raw;
        // "#" lines carry a resource name before "@@", ">>>" lines carry a state command
        if (raw.startsWith("#")) {
            i = raw.indexOf("@@");
            // Text between '#' and '@@' becomes game.resourcePath and the rest is shown, so
            // "#pic.png@@Hi" gives resourcePath "pic.png" and text "Hi".
            this.game.resourcePath = raw.substring(1, i);
            parsed = raw.substring(i + 2);
            this.game.needsLoad = true;
        } else if (raw.startsWith(">>>")) {
            try {
                // Numbers 1, 2, 4, 5, 7 and 8 request a load. 1 and 7 switch to state 1, with 7
                // also advancing levelNumber and maxReached, and 8 switches to state 94. A
                // non-numeric tail is dropped by the catch, and the whole line, '>>>' included, is
                // still wrapped.
                i = Integer.parseInt(raw.substring(3));
                System.out.println(i);
                if (i == 1) {
                    this.game.needsLoad = true;
                    this.game.screenState = 1;
                } else if (i == 2) {
                    this.game.needsLoad = true;
                    this.game.subState = 1;
                } else if (i == 3) {
                    this.game.subState = 1;
                } else if (i == 4) {
                    this.game.needsLoad = true;
                    this.game.subState = 1;
                } else if (i == 5) {
                    this.game.needsLoad = true;
                    this.game.subState = 1;
                } else if (i == 7) {
                    this.game.needsLoad = true;
                    this.game.subState = 1;
                    this.game.screenState = 1;
                    ++this.game.levelNumber;
                    ++this.game.maxReached;
                } else if (i == 8) {
                    this.game.needsLoad = true;
                    this.game.screenState = 94;
                    ++this.game.maxReached;
                }
            } catch (Exception e) {
            }
        }

        // Languages 2 and 3 are broken per character at areaWidth - 30 with no word breaks; others
        // go through wrapText.
        if (this.game.language != 2 && this.game.language != 3) {
            this.lines = this.wrapText(parsed);
        } else {
            int startPos = 0;
            Vector lineVector = new Vector();
            int charWidth = 0;
            int charCount = 0;

            int end;
            for (end = 0; end < parsed.length(); ++end) {
                ++charCount;
                charWidth += font.charWidth(parsed.charAt(end));
                // When the summed width reaches the limit the line is cut before the current
                // character, which then starts the next line.
                if (charWidth >= this.game.areaWidth - 30) {
                    lineVector.addElement(parsed.substring(startPos, end));
                    startPos = end;
                    charWidth = 0;
                }
            }

            lineVector.addElement(parsed.substring(startPos, charCount));
            String[] textLines = new String[lineVector.size()];
            this.lineEnds = new int[lineVector.size()];
            end = 0;

            for (int idx = 0; idx < lineVector.size(); ++idx) {
                textLines[idx] = (String) lineVector.elementAt(idx);
                end += textLines[idx].length();
                this.lineEnds[idx] = end;
            }

            this.lines = textLines;
        }
    }

    /**
     * Counts fully revealed lines into visibleLines and scrolls one line while typing if the next
     * line would fall below the area. It then draws the full lines from scrollOffset on, then the
     * partly revealed line, and finally advances charsRevealed by one.
     */
    public final void render() {
        Graphics gfx = this.game.graphics;
        int yPos = this.game.panelY + this.game.originY;
        int xPos = this.game.originX;
        gfx.setFont(font);

        int i;
        for (i = 0; i < this.lineEnds.length; ++i) {
            if (this.charsRevealed > this.lineEnds[i]) {
                ++this.visibleLines;
            }
        }

        if (yPos + this.visibleLines * this.lineHeight + this.lineHeight - this.scrollOffset * this.lineHeight > this.game.originY + this.game.areaHeight && this.typing) {
            ++this.scrollOffset;
        }

        for (i = this.scrollOffset; i < this.visibleLines; ++i) {
            drawLine(gfx, this.lines[i], xPos, yPos + i * this.lineHeight - this.scrollOffset * this.lineHeight);
        }

        for (i = 0; i < this.lines.length; ++i) {
            if (this.visibleLines == i && i == 0) {
                drawLine(gfx, this.lines[i].substring(0, this.charsRevealed), xPos, yPos + i * this.lineHeight - this.scrollOffset * this.lineHeight);
            } else if (this.visibleLines == i) {
                drawLine(gfx, this.lines[i].substring(0, this.charsRevealed - this.lineEnds[i - 1]), xPos, yPos + i * this.lineHeight - this.scrollOffset * this.lineHeight);
            }
        }

        // At the page length, typing stops and savedScroll records the scroll reached, the limit
        // for scrolling down. visibleLines is reset in both cases because it is recounted each
        // call.
        if (this.charsRevealed == this.lineEnds[this.lineEnds.length - 1]) {
            this.typing = false;
            this.savedScroll = this.scrollOffset;
            this.visibleLines = 0;
        } else {
            this.visibleLines = 0;
        }

        if (this.pauseTicks > 0) {
            --this.pauseTicks;
        } else {
            this.pauseTicks = 0;
            ++this.charsRevealed;
        }
    }

    /**
     * Reads the resource as UTF-8 one char at a time. On an error it prints the trace and returns
     * what was read so far, possibly nothing.
     */
    private String readResource(String path) {
        InputStream is = this.getClass().getResourceAsStream(path);
        StringBuffer resultBuffer = new StringBuffer();

        try {
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");

            int ch;
            while ((ch = reader.read()) >= 0) {
                resultBuffer.append((char) ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBuffer.toString();
    }

    /**
     * Greedy word wrap: widths add up to areaWidth - 10, then the line is cut at the last space,
     * or at the current character if no space was seen since the line start. The scan resumes
     * after the cut, so that space opens the next line.
     */
    private String[] wrapText(String source) {
        Vector wrappedLines = new Vector();
        int lineStart = 0;
        int charCount = 0;
        int lastSpace = 0;

        int endOfLine;
        for (endOfLine = 0; endOfLine < source.length(); ++endOfLine) {
            if (source.charAt(endOfLine) == ' ') {
                lastSpace = endOfLine;
            }

            charCount += font.charWidth(source.charAt(endOfLine));
            if (charCount >= this.game.areaWidth - 10) {
                if (lastSpace == lineStart) {
                    lastSpace = endOfLine;
                }
                wrappedLines.addElement(source.substring(lineStart, lastSpace));
                lineStart = lastSpace;
                charCount = 0;
                endOfLine = lastSpace;
            }
        }

        wrappedLines.addElement(source.substring(lineStart, endOfLine));
        String[] resultLines = new String[wrappedLines.size()];
        this.lineEnds = new int[wrappedLines.size()];
        endOfLine = 0;

        for (int idx = 0; idx < wrappedLines.size(); ++idx) {
            resultLines[idx] = (String) wrappedLines.elementAt(idx);
            endOfLine += resultLines[idx].length();
            this.lineEnds[idx] = endOfLine;
        }

        return resultLines;
    }

    /**
     * Draws white text over a black box as wide as the string, starting one pixel down and two
     * pixels shorter than the font height.
     */
    private static void drawLine(Graphics gfx, String str, int xPos, int yPos) {
        int charCount = str.length();
        int textWidth = font.charsWidth(str.toCharArray(), 0, charCount);
        gfx.setFont(font);
        gfx.setColor(0);
        gfx.fillRect(xPos, yPos + 1, textWidth, font.getHeight() - 2);
        gfx.setColor(0xffffff);
        gfx.drawString(str, xPos, yPos, Graphics.TOP | Graphics.LEFT);
    }
}
