/*
 * Turns keypresses into changes on the shared GameScreen fields, once per call. Fresh presses come
 * from game.keyMask, which is cleared at once, and the first mask group that matches chooses an
 * action that depends on game.screenState. Menus move menuIndex or mapIndex with wraparound, and
 * text screens scroll or page the TextPager. Confirm actions switch screenState, raise needsLoad
 * or needsSetup and drop cached images instead of loading anything here. Afterwards, held keys
 * from getKeyStates move the sprite by 3 pixels in state 2.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class InputHandler {

    private GameScreen game;

    public InputHandler(GameScreen game) {
        this.game = game;
    }

    /**
     * keys is the held-key bitmask polled now, and justPressed holds the presses collected in
     * keyMask since the last call. Only one branch of the justPressed chain runs, in the order the
     * masks are tested, so a press that matches two groups takes the earlier one.
     */
    public final void handleInput() {
        int keys = this.game.getKeyStates();
        int justPressed = this.game.keyMask;
        // Cleared before acting so that each collected press acts only once, even when an action
        // below leaves early with break pressed.
        this.game.keyMask = 0;
        // The label lets confirm actions jump past the fallback reset to the main menu that
        // follows the confirm switch.
        pressed:
        {
            if ((justPressed & 0x808000) != 0) {
                switch (this.game.screenState) {
                    // menuIndex steps down through 4..1 and wraps anything at 1 or below to 4, so
                    // 1 becomes 4 and 3 becomes 2.
                    case -4:
                        if (this.game.menuIndex <= 1) {
                            this.game.menuIndex = 4;
                        } else {
                            --this.game.menuIndex;
                        }
                        break;
                    // In state -1, mapIndex cycles over 0..3 and countdown goes back to 20 on
                    // every move.
                    case -1:
                        if (this.game.mapIndex > 0) {
                            --this.game.mapIndex;
                        } else {
                            this.game.mapIndex = 3;
                        }

                        this.game.countdown = 20;
                        break;
                    case 0:
                        // Scrolls back one line, but not while the page is still being typed out.
                        if (this.game.pager.scrollOffset > 0 && !this.game.pager.typing) {
                            --this.game.pager.scrollOffset;
                        }
                        break;
                    case 1:
                        // While maxReached is below letters.length - 1, the range is
                        // 0..maxReached; otherwise it is 0..letters.length-1. Stepping back from 0
                        // wraps to the top, so with letters.length 5 and maxReached 2, 0 becomes
                        // 2.
                        if (this.game.mapIndex > 0) {
                            --this.game.mapIndex;
                        } else if (this.game.maxReached < this.game.letters.length - 1) {
                            this.game.mapIndex = this.game.maxReached;
                        } else {
                            this.game.mapIndex = (byte) (this.game.letters.length - 1);
                        }

                        this.game.needsSetup = true;
                        break;
                    case 96:
                    case 97:
                        // States 96 and 97 hold a two-way choice in backSelected, and either
                        // direction simply toggles it.
                        this.game.backSelected = !this.game.backSelected;
                }
            } else if ((justPressed & 0x10200000) != 0) {
                switch (this.game.screenState) {
                    case -4:
                        // menuIndex steps up through 1..4 and wraps anything at 4 or above to 1.
                        if (this.game.menuIndex >= 4) {
                            this.game.menuIndex = 1;
                        } else {
                            ++this.game.menuIndex;
                        }
                        break;
                    case -1:
                        if (this.game.mapIndex < 3) {
                            ++this.game.mapIndex;
                        } else {
                            this.game.mapIndex = 0;
                        }

                        this.game.countdown = 20;
                        break;
                    case 0:
                        // savedScroll is the offset render recorded when the page finished typing,
                        // so scrolling down stops there.
                        if (this.game.pager.scrollOffset < this.game.pager.savedScroll && !this.game.pager.typing) {
                            ++this.game.pager.scrollOffset;
                        }
                        break;
                    case 1:
                        // Same range rule as the step-back case. With letters.length 5 and
                        // maxReached 2, mapIndex 2 wraps to 0; once maxReached is 4, all of 0..4
                        // is used.
                        if (this.game.maxReached < this.game.letters.length - 1) {
                            if (this.game.mapIndex < this.game.maxReached) {
                                ++this.game.mapIndex;
                            } else {
                                this.game.mapIndex = 0;
                            }
                        } else if (this.game.mapIndex < this.game.letters.length - 1) {
                            ++this.game.mapIndex;
                        } else {
                            this.game.mapIndex = 0;
                        }

                        this.game.needsSetup = true;
                        break;
                    case 96:
                    case 97:
                        this.game.backSelected = !this.game.backSelected;
                }
            } else if ((justPressed & 0x840000) != 0) {
                switch (this.game.screenState) {
                    // Starts the music, creating and loading the Hud with endless looping on first
                    // use only, then moves to state -1 with a fresh load and sceneIndex 9.
                    case -2:
                        if (this.game.music != null) {
                            this.game.music.play();
                        } else {
                            this.game.music = new Hud();
                            this.game.music.load("/sound/psyko1-ed.mid", -1, 1);
                            this.game.music.play();
                        }

                        this.game.screenState = -1;
                        this.game.frameCounter = 4;
                        this.game.sceneIndex = 9;
                        this.game.needsLoad = true;
                        break;
                    case 2:
                        // Acts only while subState is 1, which paginate sets from a '>>>' command.
                        // The press moves subState to -1 and refills timer.
                        if (this.game.subState == 1) {
                            this.game.subState = -1;
                            // The byte cast keeps only the low 8 bits, so a maxTimer of 50 gives
                            // 150, stored as -106.
                            this.game.timer = (byte) (this.game.maxTimer * 3);
                            // waitTimer steps through the current level's text windows. Each press
                            // sets page and maxPage two pages apart and advances waitTimer, and
                            // the last step resets it to 0. Levels 1 to 3 have three steps and
                            // levels 4 and 5 have four, so level 2 with waitTimer 1 sets pages
                            // 61..63 and waitTimer 2. Other level numbers change no page.
                            if (this.game.levelNumber == 1) {
                                if (this.game.waitTimer == 0) {
                                    this.game.pager.page = 52;
                                    this.game.pager.maxPage = 54;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.pager.page = 54;
                                    this.game.pager.maxPage = 56;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.pager.page = 56;
                                    this.game.pager.maxPage = 58;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 2) {
                                if (this.game.waitTimer == 0) {
                                    this.game.pager.page = 59;
                                    this.game.pager.maxPage = 61;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.pager.page = 61;
                                    this.game.pager.maxPage = 63;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.pager.page = 63;
                                    this.game.pager.maxPage = 65;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 3) {
                                if (this.game.waitTimer == 0) {
                                    this.game.pager.page = 66;
                                    this.game.pager.maxPage = 68;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.pager.page = 68;
                                    this.game.pager.maxPage = 70;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.pager.page = 70;
                                    this.game.pager.maxPage = 72;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 4) {
                                if (this.game.waitTimer == 0) {
                                    this.game.pager.page = 73;
                                    this.game.pager.maxPage = 75;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.pager.page = 75;
                                    this.game.pager.maxPage = 77;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.pager.page = 77;
                                    this.game.pager.maxPage = 79;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 3) {
                                    this.game.pager.page = 79;
                                    this.game.pager.maxPage = 81;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 5) {
                                if (this.game.waitTimer == 0) {
                                    this.game.pager.page = 82;
                                    this.game.pager.maxPage = 84;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.pager.page = 84;
                                    this.game.pager.maxPage = 86;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.pager.page = 86;
                                    this.game.pager.maxPage = 88;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 3) {
                                    this.game.pager.page = 88;
                                    this.game.pager.maxPage = 90;
                                    this.game.waitTimer = 0;
                                }
                            }

                            // Places the text panel four font heights above the bottom of the
                            // area; << 2 multiplies by 4.
                            this.game.panelY = this.game.areaHeight - (TextPager.font.getHeight() << 2);
                            // skipCheck true turns at once without first completing the current
                            // page. Because the turn steps forward, the page shown is one past the
                            // value set above: 52 becomes 53, still below maxPage 54.
                            this.game.pager.turnPageChecked(true, true);
                        }
                        break;
                    default:
                        break;
                }
            } else if ((justPressed & 0x20000100) != 0) {
                switch (this.game.screenState) {
                    // Stops any music and goes to state -1 like the group above, but starts no
                    // playback.
                    case -2:
                        if (this.game.music != null) {
                            this.game.music.stop();
                        }

                        this.game.screenState = -1;
                        this.game.needsLoad = true;
                        this.game.frameCounter = 4;
                        this.game.sceneIndex = 9;
                        break;
                    // State -1 ignores this group.
                    case -1:
                        break;
                    case 96:
                    // Either overlay state closes back to the state saved when it opened.
                    case 97:
                        this.game.screenState = this.game.previousState;
                        break;
                    default:
                        // Other states open an overlay: state 2 opens 96 and the rest open 97. The
                        // current state is saved in previousState, and backSelected starts false.
                        if (this.game.screenState == 2) {
                            this.game.previousState = this.game.screenState;
                            this.game.screenState = 96;
                            this.game.backSelected = false;
                        } else if (this.game.screenState != 97) {
                            this.game.previousState = this.game.screenState;
                            this.game.screenState = 97;
                            this.game.backSelected = false;
                        }
                }
            } else if ((justPressed & 0x1020000) != 0) {
                // In state -1, mapIndex steps back as in the first group. In state 0, the pager
                // goes back a page with the reveal check, and in state 3 it pages back directly.
                switch (this.game.screenState) {
                    case -1:
                        if (this.game.mapIndex > 0) {
                            --this.game.mapIndex;
                        } else {
                            this.game.mapIndex = 3;
                        }

                        this.game.countdown = 20;
                        break;
                    case 0:
                        // With skipCheck false, a press on a page still being revealed only
                        // completes it. The page turns on a later press, once render has moved
                        // charsRevealed past the last line end.
                        this.game.pager.scrollOffset = 0;
                        this.game.pager.turnPageChecked(false, false);
                        break;
                    case 3:
                        // Setting 107 before turnPage(false) steps back makes a backward move from
                        // 102 land on 106.
                        if (this.game.pager.page == 102) {
                            this.game.pager.page = 107;
                        }

                        this.game.pager.turnPage(false);
                }
            } else if ((justPressed & 0x8080000) != 0) {
                switch (this.game.screenState) {
                    case -1:
                        if (this.game.mapIndex < 3) {
                            ++this.game.mapIndex;
                        } else {
                            this.game.mapIndex = 0;
                        }

                        this.game.countdown = 20;
                        break;
                    case 0:
                        this.game.pager.scrollOffset = 0;
                        this.game.pager.turnPageChecked(true, false);
                        break;
                    case 3:
                        // If turnPage reaches 106, page is reset to 102 afterwards. paginate has
                        // already run for 106, so the next turn counts from 102.
                        this.game.pager.turnPage(true);
                        if (this.game.pager.page == 106) {
                            this.game.pager.page = 102;
                        }
                }
            } else if ((justPressed & 0x40040000) != 0) {
                switch (this.game.screenState) {
                    case -4:
                        // Confirms the language: menuIndex, 1..4, becomes language, which
                        // TextPager uses to pick its data file.
                        this.game.screenState = -2;
                        this.game.language = this.game.menuIndex;
                        this.game.needsLoad = true;
                        break pressed;
                    case -1:
                        // mapIndex 0..2 each pick a new screenState and drop the four cached
                        // images. 3 stops and drops the music, then calls destroyApp, which clears
                        // Fox's canvas and so ends its repaint loop.
                        if (this.game.mapIndex == 0) {
                            this.game.screenState = 0;
                            this.game.needsLoad = true;
                            this.game.needsSetup = true;
                            this.game.backImage = null;
                            this.game.overlayImage = null;
                            this.game.tileImage = null;
                            this.game.secondTileImage = null;
                        } else if (this.game.mapIndex == 1) {
                            this.game.screenState = 3;
                            this.game.needsLoad = true;
                            this.game.backImage = null;
                            this.game.overlayImage = null;
                            this.game.tileImage = null;
                            this.game.secondTileImage = null;
                        } else if (this.game.mapIndex == 2) {
                            this.game.screenState = -4;
                            this.game.needsLoad = true;
                            this.game.backImage = null;
                            this.game.overlayImage = null;
                            this.game.tileImage = null;
                            this.game.secondTileImage = null;
                        } else if (this.game.mapIndex == 3) {
                            try {
                                if (this.game.music != null) {
                                    this.game.music.stop();
                                    this.game.music = null;
                                }
                                this.game.fox.destroyApp(true);
                            } catch (Exception e) {
                            }
                        }
                        break pressed;
                    case 1:
                        // Starts level mapIndex + 1 at subState 0, so mapIndex 0 gives levelNumber
                        // 1.
                        this.game.screenState = 2;
                        this.game.levelNumber = (byte) (this.game.mapIndex + 1);
                        this.game.subState = 0;
                        this.game.needsLoad = true;
                        this.game.needsSetup = true;
                        this.game.backImage = null;
                        this.game.overlayImage = null;
                        this.game.tileImage = null;
                        this.game.secondTileImage = null;
                        break pressed;
                    case 2:
                        // On frame 0, the sprite position is nudged 2 pixels up and left before
                        // the hit test; the sprite is then set to frame 1.
                        if (this.game.mainSprite != null) {
                            if (this.game.mainSprite.getFrame() == 0) {
                                this.game.spritePosition[0] -= 2;
                                this.game.spritePosition[1] -= 2;
                            }

                            // spotBounds holds 3 rectangles per level as left, top, right and
                            // bottom offsets from the origin, at 12 entries per level plus 4 per
                            // spot. Level 2, spot 1 starts at index 16. The first rectangle that
                            // contains the position sets drawPhase 28, spotIndex to the global
                            // spot number (4 here) and drawX/drawY to its centre minus findOffset.
                            for (int i = 0; i < 3; ++i) {
                                int rectIndex = (this.game.levelNumber - 1) * 3 * 4 + i * 4;
                                if (this.game.spritePosition[0] >= this.game.originX + this.game.spotBounds[rectIndex] && this.game.spritePosition[0] <= this.game.originX + this.game.spotBounds[rectIndex + 2] && this.game.spritePosition[1] >= this.game.originY + this.game.spotBounds[rectIndex + 1] && this.game.spritePosition[1] <= this.game.originY + this.game.spotBounds[rectIndex + 3]) {
                                    this.game.drawPhase = 28;
                                    this.game.spotIndex = (byte) (i + (this.game.levelNumber - 1) * 3);
                                    this.game.drawX = (this.game.originX + this.game.spotBounds[rectIndex] + (this.game.originX + this.game.spotBounds[rectIndex + 2])) / 2 - this.game.findOffset;
                                    this.game.drawY = (this.game.originY + this.game.spotBounds[rectIndex + 1] + (this.game.originY + this.game.spotBounds[rectIndex + 3])) / 2 - this.game.findOffset;
                                    break;
                                }
                            }

                            // If no rectangle matched, spotIndex keeps its earlier value. A
                            // non-zero flag at that index sets drawPhase to -20.
                            if (this.game.flags[this.game.spotIndex] != 0) {
                                this.game.drawPhase = -20;
                            }

                            this.game.mainSprite.setFrame(1);
                            this.game.frameCounter = 8;
                            break pressed;
                        }
                        break;
                    case 94:
                        break;
                    case 96:
                        // Choosing back from 96 leaves for state 1 with a reload; otherwise the
                        // overlay closes.
                        if (this.game.backSelected) {
                            this.game.screenState = 1;
                            this.game.needsLoad = true;
                        } else {
                            this.game.screenState = this.game.previousState;
                        }
                        break pressed;
                    case 97:
                        // Choosing back from 97 returns to state -1 with mapIndex 0, frameCounter
                        // 4 and sceneIndex 9.
                        if (this.game.backSelected) {
                            this.game.screenState = -1;
                            this.game.needsLoad = true;
                            this.game.mapIndex = 0;
                            this.game.frameCounter = 4;
                            this.game.sceneIndex = 9;
                        } else {
                            this.game.screenState = this.game.previousState;
                        }
                        break pressed;
                    default:
                        break pressed;
                }

                // No sprite yet, or the ending screen: back to the main menu
                this.game.screenState = -1;
                this.game.needsLoad = true;
                this.game.mapIndex = 0;
                this.game.frameCounter = 4;
                this.game.sceneIndex = 9;
            }
        }

        // Held keys are tested in the order up, down, left, right, and only the first one held
        // moves the sprite, 3 pixels per call, and only in state 2. Each limit is checked before
        // the step is taken.
        if ((keys & GameCanvas.UP_PRESSED) != 0) {
            if (this.game.screenState == 2) {
                if (this.game.spritePosition[1] > -4) {
                    this.game.spritePosition[1] -= 3;
                }
            }
        } else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
            if (this.game.screenState == 2) {
                // The down and right limits come from the screen size minus the sprite size, with
                // 6 extra pixels allowed on the right.
                if (this.game.spritePosition[1] < this.game.getHeight() - this.game.mainSprite.getHeight()) {
                    this.game.spritePosition[1] += 3;
                }
            }
        } else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
            if (this.game.screenState == 2) {
                if (this.game.spritePosition[0] > 0) {
                    this.game.spritePosition[0] -= 3;
                }
            }
        } else if ((keys & GameCanvas.RIGHT_PRESSED) != 0 && this.game.screenState == 2 && this.game.spritePosition[0] < this.game.getWidth() - this.game.mainSprite.getWidth() + 6) {
            this.game.spritePosition[0] += 3;
        }

    }
}
