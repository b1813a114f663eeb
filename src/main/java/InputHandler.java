public final class InputHandler {

    private GameScreen game;

    public InputHandler(GameScreen game) {
        this.game = game;
    }

    public final void handleInput() {
        int keys = this.game.getKeyStates();
        int justPressed = this.game.keyMask;
        this.game.keyMask = 0;
        pressed:
        {
            if ((justPressed & 0x808000) != 0) {
                switch (this.game.screenState) {
                    case -4:
                        if (this.game.menuIndex <= 1) {
                            this.game.menuIndex = 4;
                        } else {
                            --this.game.menuIndex;
                        }
                        break;
                    case -1:
                        if (this.game.mapIndex > 0) {
                            --this.game.mapIndex;
                        } else {
                            this.game.mapIndex = 3;
                        }

                        this.game.countdown = 20;
                        break;
                    case 0:
                        if (this.game.world.scrollOffset > 0 && !this.game.world.dirty) {
                            --this.game.world.scrollOffset;
                        }
                        break;
                    case 1:
                        if (this.game.mapIndex > 0) {
                            --this.game.mapIndex;
                        } else if (this.game.maxReached < (byte) (this.game.letters.length - 1)) {
                            this.game.mapIndex = this.game.maxReached;
                        } else {
                            this.game.mapIndex = (byte) (this.game.letters.length - 1);
                        }

                        this.game.needsSetup = true;
                        break;
                    case 96:
                    case 97:
                        this.game.resumeSelected = !this.game.resumeSelected;
                }
            } else if ((justPressed & 0x10200000) != 0) {
                switch (this.game.screenState) {
                    case -4:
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
                        if (this.game.world.scrollOffset < this.game.world.savedScroll && !this.game.world.dirty) {
                            ++this.game.world.scrollOffset;
                        }
                        break;
                    case 1:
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
                        this.game.resumeSelected = !this.game.resumeSelected;
                }
            } else if ((justPressed & 0x840000) != 0) {
                switch (this.game.screenState) {
                    case -2:
                        if (this.game.scoreboard != null) {
                            this.game.scoreboard.play();
                        } else {
                            this.game.scoreboard = new Hud();
                            this.game.scoreboard.load("/sound/psyko1-ed.mid", -1, 1);
                            this.game.scoreboard.play();
                        }

                        this.game.screenState = -1;
                        this.game.frameCounter = 4;
                        this.game.sceneIndex = 9;
                        this.game.needsLoad = true;
                        break;
                    case 2:
                        if (this.game.subState == 1) {
                            this.game.subState = -1;
                            this.game.timer = (byte) (this.game.maxTimer * 3);
                            if (this.game.levelNumber == 1) {
                                if (this.game.waitTimer == 0) {
                                    this.game.world.page = 52;
                                    this.game.world.maxPage = 54;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.world.page = 54;
                                    this.game.world.maxPage = 56;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.world.page = 56;
                                    this.game.world.maxPage = 58;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 2) {
                                if (this.game.waitTimer == 0) {
                                    this.game.world.page = 59;
                                    this.game.world.maxPage = 61;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.world.page = 61;
                                    this.game.world.maxPage = 63;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.world.page = 63;
                                    this.game.world.maxPage = 65;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 3) {
                                if (this.game.waitTimer == 0) {
                                    this.game.world.page = 66;
                                    this.game.world.maxPage = 68;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.world.page = 68;
                                    this.game.world.maxPage = 70;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.world.page = 70;
                                    this.game.world.maxPage = 72;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 4) {
                                if (this.game.waitTimer == 0) {
                                    this.game.world.page = 73;
                                    this.game.world.maxPage = 75;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.world.page = 75;
                                    this.game.world.maxPage = 77;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.world.page = 77;
                                    this.game.world.maxPage = 79;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 3) {
                                    this.game.world.page = 79;
                                    this.game.world.maxPage = 81;
                                    this.game.waitTimer = 0;
                                }
                            } else if (this.game.levelNumber == 5) {
                                if (this.game.waitTimer == 0) {
                                    this.game.world.page = 82;
                                    this.game.world.maxPage = 84;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 1) {
                                    this.game.world.page = 84;
                                    this.game.world.maxPage = 86;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 2) {
                                    this.game.world.page = 86;
                                    this.game.world.maxPage = 88;
                                    ++this.game.waitTimer;
                                } else if (this.game.waitTimer == 3) {
                                    this.game.world.page = 88;
                                    this.game.world.maxPage = 90;
                                    this.game.waitTimer = 0;
                                }
                            }

                            this.game.panelY = this.game.areaHeight - (TextPager.font.getHeight() << 2);
                            this.game.world.turnPageChecked(true, true);
                        }
                        break;
                    default:
                        break;
                }
            } else if ((justPressed & 0x20000100) != 0) {
                switch (this.game.screenState) {
                    case -2:
                        if (this.game.scoreboard != null) {
                            this.game.scoreboard.stop();
                        }

                        this.game.screenState = -1;
                        this.game.needsLoad = true;
                        this.game.frameCounter = 4;
                        this.game.sceneIndex = 9;
                        break;
                    case -1:
                        break;
                    case 96:
                    case 97:
                        this.game.screenState = this.game.sentinel;
                        break;
                    default:
                        if (this.game.screenState == 2) {
                            this.game.sentinel = this.game.screenState;
                            this.game.screenState = 96;
                            this.game.resumeSelected = false;
                        } else if (this.game.screenState != 97) {
                            this.game.sentinel = this.game.screenState;
                            this.game.screenState = 97;
                            this.game.resumeSelected = false;
                        }
                }
            } else if ((justPressed & 0x1020000) != 0) {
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
                        this.game.world.scrollOffset = 0;
                        this.game.world.turnPageChecked(false, false);
                        break;
                    case 3:
                        if (this.game.world.page == 102) {
                            this.game.world.page = 107;
                        }

                        this.game.world.turnPage(false);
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
                        this.game.world.scrollOffset = 0;
                        this.game.world.turnPageChecked(true, false);
                        break;
                    case 3:
                        this.game.world.turnPage(true);
                        if (this.game.world.page == 106) {
                            this.game.world.page = 102;
                        }
                }
            } else if ((justPressed & 0x40040000) != 0) {
                switch (this.game.screenState) {
                    case -4:
                        this.game.screenState = -2;
                        this.game.speed = this.game.menuIndex;
                        this.game.needsLoad = true;
                        break pressed;
                    case -1:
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
                                if (this.game.scoreboard != null) {
                                    this.game.scoreboard.stop();
                                    this.game.scoreboard = null;
                                }
                                this.game.fox.destroyApp(true);
                            } catch (Exception e) {
                            }
                        }
                        break pressed;
                    case 1:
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
                        if (this.game.mainSprite != null) {
                            if (this.game.mainSprite.getFrame() == 0) {
                                this.game.spritePosition[0] -= 2;
                                this.game.spritePosition[1] -= 2;
                            }

                            for (int i = 0; i < 3; ++i) {
                                int rectIndex = (this.game.levelNumber - 1) * 3 * 4 + i * 4;
                                if (this.game.spritePosition[0] >= this.game.originX + this.game.pathPoints[rectIndex] && this.game.spritePosition[0] <= this.game.originX + this.game.pathPoints[rectIndex + 2] && this.game.spritePosition[1] >= this.game.originY + this.game.pathPoints[rectIndex + 1] && this.game.spritePosition[1] <= this.game.originY + this.game.pathPoints[rectIndex + 3]) {
                                    this.game.drawPhase = 28;
                                    this.game.spriteIndex = (byte) (i + (this.game.levelNumber - 1) * 3);
                                    this.game.drawX = (this.game.originX + this.game.pathPoints[rectIndex] + (this.game.originX + this.game.pathPoints[rectIndex + 2])) / 2 - this.game.stepDelay;
                                    this.game.drawY = (this.game.originY + this.game.pathPoints[rectIndex + 1] + (this.game.originY + this.game.pathPoints[rectIndex + 3])) / 2 - this.game.stepDelay;
                                    break;
                                }
                            }

                            if (this.game.flags[this.game.spriteIndex] != 0) {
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
                        if (this.game.resumeSelected) {
                            this.game.screenState = 1;
                            this.game.needsLoad = true;
                        } else {
                            this.game.screenState = this.game.sentinel;
                        }
                        break pressed;
                    case 97:
                        if (this.game.resumeSelected) {
                            this.game.screenState = -1;
                            this.game.needsLoad = true;
                            this.game.mapIndex = 0;
                            this.game.frameCounter = 4;
                            this.game.sceneIndex = 9;
                        } else {
                            this.game.screenState = this.game.sentinel;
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

        if ((keys & 2) != 0) {
            if (this.game.screenState == 2) {
                if (this.game.spritePosition[1] > -4) {
                    this.game.spritePosition[1] -= 3;
                }
            }
        } else if ((keys & 64) != 0) {
            if (this.game.screenState == 2) {
                if (this.game.spritePosition[1] < this.game.getHeight() - this.game.mainSprite.getHeight()) {
                    this.game.spritePosition[1] += 3;
                }
            }
        } else if ((keys & 4) != 0) {
            if (this.game.screenState == 2) {
                if (this.game.spritePosition[0] > 0) {
                    this.game.spritePosition[0] -= 3;
                }
            }
        } else if ((keys & 32) != 0 && this.game.screenState == 2 && this.game.spritePosition[0] < this.game.getWidth() - this.game.mainSprite.getWidth() + 6) {
            this.game.spritePosition[0] += 3;
        }

    }
}
