/*
 * Draws each screen of the game on a MIDP GameCanvas and picks what to draw on every repaint from
 * screenState: logo, menu, splash, intro, map, level play, story and hint pages, the two option
 * panels, and the win and lose pictures. Most states load their images lazily on the first paint
 * after needsLoad is set true, redraw from those cached images, and then call the InputHandler
 * built in the constructor. All states share timer, needsLoad, needsSetup and the same few image
 * slots, so any move to a state that needs new pictures has to set needsLoad before the next
 * repaint. setupLayout must run before any state that reads the layout tables, the origin offsets
 * or the TextPager it creates. keyPressed only ORs bits into keyMask for other code to read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas
{
	/**
	 * Selects which coordinate set setupLayout applies; only 1, 2 and 3 are handled, and any other
	 * value leaves the tables null and the sizes at -2.
	 */
	private byte layout = 2;

	Fox fox = null;
	
	/**
	 * The states handled by paint are -4 to 4 and 94 to 97, and the field starts at -3 so the logo
	 * is shown first. Inside the level state, subState 0 shows story text, -1 runs the sliding
	 * picture pages, and any other value runs the search game.
	 */
	protected byte screenState = -3, subState = 0;

	private InputHandler inputHandler;

	protected Graphics graphics;

	protected Image backImage;

	protected Image overlayImage;

	protected Image tileImage;

	protected Image secondTileImage;

	protected Sprite mainSprite;

	private Sprite markerSprite;

	private Sprite digitSprite;

	protected int[] spritePosition = new int[2];
	
	/**
	 * Set true by any code that switches to a state needing fresh images; the state clears it
	 * before loading, so a failed load is not retried on the next frame.
	 */
	protected boolean needsLoad = true;


	/**
	 * Second one-shot flag, used for a reload or page turn inside a state; in the level states it
	 * also marks when a countdown has finished.
	 */
	protected boolean needsSetup = true;

	/**
	 * One frame counter shared by all states, each of which sets its own start value. As a byte it
	 * holds -128..127, so values such as maxTimer << 1 (80 at most, in layout 1) still fit.
	 */
	protected byte timer = 100;

	protected byte maxTimer = -2;

	private byte markerOffset = -2;

	protected byte findOffset = -2;

	private byte coverX = -2, coverY = -2, coverOffsetX = -2;

	protected byte countdown = 0;

	/**
	 * drawPhase counts down from a value set elsewhere to -20, and each value is one frame of the
	 * found-spot animation. spotIndex chooses which entry of flags that animation marks.
	 */
	protected byte drawPhase = -20, spotIndex = 1;

	protected int drawX = 0,  drawY = 0;

	protected byte menuIndex = 1;

	protected int language = 1;

	private int offsetX = 0, offsetY = 0;

	protected byte waitTimer = 0;

	/**
	 * One found flag per spot, 15 in all; loadLevel clears them and the animation sets an entry to
	 * 1.
	 */
	protected byte[] flags = new byte[15];

	/**
	 * panelY is the top of the text panel: areaHeight minus four font lines for level text, or
	 * minus eight for the hint and story pages.
	 */
	protected int keyMask, panelY = 100;

	protected String  resourcePath = null;

	TextPager pager;

	/**
	 * frameCounter and sceneIndex serve two purposes. In the intro they are scene file numbers
	 * cycling through 4..9. In the game state frameCounter is a frame countdown for the searcher
	 * sprite pose, so it starts from whatever value the intro left.
	 */
	protected int areaWidth = -2,areaHeight = -2,originX = 0,  originY = 0, frameCounter = 4, sceneIndex = 9;
	/**
	 * When true, the intro scrolls between two scene images; when false, it holds the incoming
	 * scene still for one timer cycle.
	 */
	private boolean swapToggle = true;

	/**
	 * One map tile letter per map position, so mapIndex ranges 0..4, matching the five x,y pairs
	 * in stepPositions.
	 */
	protected char[] letters = new char[]{'a','c','d','f','g'};

	/**
	 * stepPositions holds five x,y pairs for the map markers, read at mapIndex << 1.
	 * labelPositions holds five x,y pairs for the blinking label, read at (levelNumber - 1) << 1,
	 * so levelNumber must be 1..5.
	 */
	private int[] stepPositions = null, labelPositions = null;

	protected int[] spotBounds = null;

	protected byte mapIndex = 0, levelNumber = 1, maxReached = 0;

	/**
	 * Number of spots found in the current level; reaching 3 ends the level.
	 */
	private byte hitCount = 0;
	
	boolean backSelected = true;
	/**
	 * Left x offsets, inside the play area, that centre the two option labels of the 96/97 panel.
	 */
	private int[] menuTextX = new int[2];
	
	public byte previousState = -99;

	/**
	 * lastTickTime, secondsLeft and the cached digits support drawTimer's one-second countdown.
	 */
	private long lastTickTime = 0;

	private long nowTime = 0;

	private int secondsLeft = 10;

	private String timeText = null;

	private char[] timeChars = null;

	private int digitIndex = 0;

	Hud music = null;

	public GameScreen(Fox fox, Display display)
	{
		super(false);

		this.fox = fox;

		inputHandler = new InputHandler(this);
	}

	/**
	 * Fills in the play-area size, the spot and marker tables and the animation offsets for the
	 * chosen layout, then creates the pager. Finally it centres the area on a larger screen; on a
	 * smaller screen the origin stays at its old value. Example for layout 2 on a 240x320 screen:
	 * originX = (240-176)/2 = 32 and originY = (320-220)/2 = 50.
	 */
	public final void setupLayout()
	{
		if (layout == 1)
		{
			areaWidth = 240;
			areaHeight = 320;
			// Each layout supplies 60 spot values scaled to its area size; the other layouts carry
			// the same values resized.
			spotBounds = new int[]{20,86,35,104,190,196,214,219,64,210,86,228,20,46,53,88,130,60,158,86,26,140,73,183,42,102,57,119,136,175,146,188,170,276,218,300,198,32,224, 66,22,178,82,200,190,216,222,258,54,22,78,40,138,116,166,146,29,254,70,276};
			stepPositions = new int[]{139,29,177,112,79,131,72,236,172,238};
			labelPositions = new int[]{78,64,141,93,55,71,88,59,132,70};

			maxTimer = 40;
			markerOffset = 25;
			findOffset = 34;
			coverX = 60;
			coverY = 102;
			coverOffsetX = 70;
		}
		else if (layout == 2)
		{
			areaWidth = 176;
			areaHeight = 220;
			spotBounds = new int[]{15,55,26,71,140,132,158,152,45,145,63,161,13,26,38,56,94,36,116,56,18,95,52,130,28,65,41,79,97,121,107,130,125,193,154, 211,15,123,57,137,143,16,164,39,139,151,160,183,38,8,58,21,101,78,121,98,19,178, 51,196};
			stepPositions = new int[]{102,14,128,75,58,89,53,166,125,167};
			labelPositions = new int[]{57,40,106,61,36,49,65,37,97,44};
			
			maxTimer = 29;
			markerOffset = 15;
			findOffset = 25;
			coverX = 47;
			coverY = 68;
			coverOffsetX = 54;
		}
		else if (layout == 3)
		{
			areaWidth = 128;
			areaHeight = 160;
			spotBounds = new int[]{14,40,18,51,103,98,114,108,33,106,46,116,10,19,27,41,68,27,83,40,14,70,38,91,21,48, 30,57,71,88,77,95,92,142,114,154,11,89,43,98,104,11,120,28,100,107,118,132,27, 4,41,16,73,56,88,72,14,129,36,142};
			stepPositions = new int[]{74,10,95,55,43,66,38,121,91,121};
			labelPositions = new int[]{42,29,77,45,25,36,47,26,70,33};
			
			maxTimer = 22;
			markerOffset = 9;
			findOffset = 18;
			coverX = 32;
			coverY = 58;
			coverOffsetX = 38;
		}

		pager = new TextPager(this);
		// Leaves four font lines of text at the bottom; with a 16-pixel font in layout 2 this
		// gives 220 - 64 = 156.
		panelY = areaHeight - (TextPager.font.getHeight()<<2);

		if (getWidth() > areaWidth)
			originX = (getWidth() - areaWidth) / 2;

		if (getHeight() > areaHeight)
			originY = (getHeight() - areaHeight) / 2;
	}

	/**
	 * Platform repaint entry point. It runs one frame of the current state, including its timers
	 * and any state change, so the number of paints sets how fast the game runs.
	 */
	public final void paint(Graphics canvasGraphics)
	{
		graphics = canvasGraphics;
		
		canvasGraphics.setFont(TextPager.font);

		switch (screenState)
		{
			// LOGO
			case -3:
				// Load exceptions are swallowed throughout paint, so a missing image leaves its
				// field at the previous value or null.
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						backImage = Image.createImage("/logo.png");
					}
					catch(Exception e)
					{
					}

				}
				graphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2, (getHeight() - backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				// The timer counts 100 down to 0 and resets on the next paint, so the logo stays
				// for 101 frames before the menu.
				if(timer>0)
					timer--;
				else
				{
					timer = 100;
					screenState = -4;
					// Clears the way for the menu state to load its own two images.
					needsLoad = true;
				}

				break;
			// MENU
			case -4:
				canvasGraphics.setColor(0);
				canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						backImage = Image.createImage("/asklang.png");

						tileImage =  Image.createImage("/lang.png");

					}
					catch(Exception e)
					{
					}

				}
				canvasGraphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2,20, Graphics.TOP | Graphics.LEFT);

				canvasGraphics.drawImage(tileImage, (getWidth() - tileImage.getWidth()) / 2,(getHeight() - backImage.getHeight()) / 2+backImage.getHeight()-20, Graphics.TOP | Graphics.LEFT);


				canvasGraphics.setColor(0xffff00);
				// The highlight box starts 4 pixels above the option image and moves 24 pixels per
				// menuIndex step. For example, menuIndex 2 puts it 24 pixels below the first row.
				canvasGraphics.drawRoundRect((getWidth() - tileImage.getWidth()) / 2-2,(getHeight() - backImage.getHeight()) / 2+backImage.getHeight()-24+(menuIndex-1)*24,tileImage.getWidth()+2,20,10,10);
				inputHandler.handleInput();
				break;

			//SPLASH
			case -2:
				canvasGraphics.setColor(0xffffff);
				canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
				
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						backImage = Image.createImage("/b-2.png");

						// The sprite sheet is three equal frames side by side.
						mainSprite = new Sprite(backImage, backImage.getWidth() / 3, backImage.getHeight());

						backImage = Image.createImage("/voice.png");

						tileImage =  Image.createImage("/yes.png");

						secondTileImage = Image.createImage("/no.png");

						timer = 18;

					}
					catch(Exception e)
					{
					}

				}
				graphics.setColor(255, 255, 255);
				graphics.fillRect(originX, originY, areaWidth, areaHeight);
				graphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2,(getHeight() - backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				mainSprite.setPosition((getWidth() - mainSprite.getWidth()) / 2, (getHeight() - backImage.getHeight()) / 2 - mainSprite.getHeight() - 10);

				// This is an 18..0 cycle that picks the sprite frame: 18-13 shows frame 0, 12-7
				// frame 1 and 6-0 frame 2.
				if(timer>0)
					timer--;
				else
					timer = 18;

				if (timer > 12)
					mainSprite.setFrame(0);
				else if (timer > 6)
					mainSprite.setFrame(1);
				else
					mainSprite.setFrame(2);

				mainSprite.paint(graphics);

				graphics.drawImage(tileImage, 2, getHeight() - tileImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(secondTileImage, getWidth() - secondTileImage.getWidth() - 2, getHeight() - secondTileImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
				inputHandler.handleInput();

				break;

			//INTRO
			case -1:
				canvasGraphics.setColor(0xffffff);
				canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
				
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						backImage = Image.createImage("/cover-1a.png");

						tileImage =  Image.createImage("/cover-1b.png");

						// A mutable copy of the cover image is made so b-6 can be stamped onto it
						// at coverX, coverY without touching the loaded picture.
						overlayImage = Image.createImage(tileImage.getWidth(), tileImage.getHeight());

						final Graphics graphics1 = overlayImage.getGraphics();
						graphics1.drawImage(tileImage, 0, 0, 0);

						tileImage = Image.createImage("/b-6.png");

						graphics1.drawImage(tileImage, coverX, coverY, 0);

						tileImage = Image.createImage("/b-6a.png");

						// The sheet holds six frames stacked vertically. Frames 4 and 5 are the
						// countdown poses, and mapIndex picks the resting pose.
						mainSprite = new Sprite(tileImage, tileImage.getWidth(), tileImage.getHeight() / 6);

						mainSprite.setPosition(originX + coverOffsetX, originY + coverY + backImage.getHeight());

						mainSprite.setFrame(mapIndex);

						tileImage = Image.createImage("/scn0" + sceneIndex + ".png");

						secondTileImage = Image.createImage("/scn0" + frameCounter + ".png");

						timer = maxTimer;
					}
					catch(Exception e)
					{
					}

				}
				// The clip limits the scrolling scenes to the band at the top whose height is that
				// of backImage.
				graphics.setClip(originX, originY, areaWidth, backImage.getHeight());

				if (swapToggle)
				{
					// The outgoing scene moves right by 6 pixels per frame while the incoming one
					// follows one areaWidth behind. With layout 2 (maxTimer 29), timer 0 gives a
					// 174-pixel shift, nearly the full 176 width.
					graphics.drawImage(tileImage, originX + (maxTimer - timer) * 6, originY, Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(secondTileImage, originX -areaWidth + (maxTimer - timer) * 6, originY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					graphics.drawImage(secondTileImage, originX, originY, Graphics.TOP | Graphics.LEFT);
				}

				graphics.setClip(originX, originY, areaWidth, areaHeight);
				graphics.drawImage(backImage, originX, originY, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(overlayImage, originX, originY + backImage.getHeight(), Graphics.TOP | Graphics.LEFT);

				if(timer>0)
					timer--;
				else
				{
					// The toggle alternates a scrolling cycle with a still cycle. Only on the
					// return to scrolling does the pair of scenes advance: the incoming one
					// becomes the current one, and frameCounter wraps from 9 back to 4.
					swapToggle = !swapToggle;
					if (swapToggle)
					{
						sceneIndex = frameCounter;

						if (frameCounter == 9)
							frameCounter = 4;
						else
							frameCounter++;

						try
						{
							tileImage = Image.createImage("/scn0" + sceneIndex + ".png");

							secondTileImage = Image.createImage("/scn0" + frameCounter + ".png");
						}
						catch(Exception e)
						{
						}

					}
					timer = maxTimer;
				}
				// countdown is set elsewhere. It shows frame 4 while above 17 and frame 5 for
				// 14..17, then returns to the mapIndex pose.
				if (countdown > 0)
				{
					countdown--;
					if (countdown > 17)
						mainSprite.setFrame(4);
					else if (countdown > 13)
						mainSprite.setFrame(5);
					else
						mainSprite.setFrame(mapIndex);
				}
				mainSprite.paint(graphics);

				inputHandler.handleInput();
				break;
				
			// STATE_MAP
			case 1:
				drawMap();
				inputHandler.handleInput();
				break;

			// STATE_LEVELSTART
			case 2:
				canvasGraphics.setColor(0x000000);
				canvasGraphics.fillRect(0,0,getWidth(),getHeight());
				loadLevel();
				inputHandler.handleInput();
				break;
				
			// STATE_HINTPAGE
			case 3:

				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						overlayImage = Image.createImage("/scn02.png");

						// Draws the scene into a new mutable image and stamps cover-1d in its
						// bottom-right corner. If the screen is shorter than the scene, the corner
						// is taken at the screen bottom instead, so it stays visible.
						backImage = Image.createImage(overlayImage.getWidth(), overlayImage.getHeight());

						final Graphics graphics1 = backImage.getGraphics();
						graphics1.drawImage(overlayImage, 0, 0, 0);

						overlayImage = Image.createImage("/cover-1d.png");

						if (getHeight() >= backImage.getHeight())
							graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), backImage.getHeight() - overlayImage.getHeight(), 0);
						else
							graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), getHeight() - overlayImage.getHeight(), 0);

						overlayImage = null;

						pager.loadText();
						pager.page = 102;
						pager.maxPage = 107 -1;
						panelY = areaHeight - (TextPager.font.getHeight()<<3);
						pager.turnPage(true);
						waitTimer = 30;
					}
					catch(Exception e)
					{
					}

				}

				graphics.setColor(255, 255, 255);
				graphics.fillRect(originX, originY, areaWidth, areaHeight);


				// The timer stops at -40. From then on needsSetup is set again on every frame
				// until something else resets timer.
				if (timer > -40)
					timer--;
				else
				if (timer == -40)
					needsSetup = true;

				graphics.drawImage(backImage, originX, originY + (areaHeight - backImage.getHeight()), 0);
				pager.render();

				inputHandler.handleInput();
				break;
				
			// STATE_PRESTORY
			case 4:

				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						overlayImage = Image.createImage("/p3.png");

						secondTileImage = Image.createImage("/p3a.png");

						timer = 120;

						pager.loadText();
						pager.page = 107;
						pager.maxPage = 114 -1;

						panelY = areaHeight - (TextPager.font.getHeight()<<3);
						pager.turnPageChecked(true, true);
						waitTimer = 30;
					}
					catch(Exception e)
					{
					}

				}
				graphics.setColor(255, 255, 255);
				graphics.fillRect(originX, originY, areaWidth, areaHeight);

				if(timer>-40)
					timer--;
				else if(timer==-40)
					needsSetup = true;

				// The first 40 of the 120 frames slide the picture in from the left by width/40
				// per frame. Timer 120 places it at originX - width; timer 81 leaves it width/40
				// short of originX. Only after that does the text start.
				if (timer > 80)
				{
					graphics.drawImage(overlayImage, originX - overlayImage.getWidth() + (overlayImage.getWidth() / 40) * (40 - (timer - 80)), originY + (areaHeight - overlayImage.getHeight()), 0);
				}
				else
				{
					graphics.drawImage(overlayImage, originX, originY + (areaHeight - overlayImage.getHeight()), 0);
					pager.render();

					// After a page finishes typing, the pager waits 30 frames and turns to the
					// next page. When the page reads 113 after turning, it goes back to 107, so
					// the story loops.
					if (!pager.typing)
					{
						if (waitTimer > 0)
							waitTimer--;
						else
						{
							pager.turnPageChecked(true, true);
							waitTimer = 30;
							if (pager.page == 114 - 1)
								pager.page = 107;
						}
					}
				}
				inputHandler.handleInput();
				break;

			// GAMEVIEW
			case 0:
				// needsSetup rebuilds the text pages from the top, independently of the image
				// reload below.
				if (needsSetup)
				{
					needsSetup = false;
					pager.loadText();
					pager.scrollOffset = 0;
					pager.paginate();
				}
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						// resourcePath must be set before this state is entered; the scene gets
						// the same cover-1d corner stamp as the hint page.
						overlayImage = Image.createImage("/" + resourcePath );

						backImage = Image.createImage(overlayImage.getWidth(), overlayImage.getHeight());

						final Graphics graphics1 = backImage.getGraphics();
						graphics1.drawImage(overlayImage, 0, 0, 0);

						overlayImage = Image.createImage("/cover-1d.png");

						if (getHeight() >= backImage.getHeight())
							graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), backImage.getHeight() - overlayImage.getHeight(), 0);
						else
							graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), getHeight() - overlayImage.getHeight(), 0);

						overlayImage = null;
					}
					catch(Exception e)
					{
					}

				}

				graphics.drawImage(backImage, originX, originY, 0);
				pager.render();
				inputHandler.handleInput();
				break;
				
			// STATE_HINTPANEL
			case 96:

			// STATE_PAUSEPANEL
			case 97:
				

				
				// States 96 and 97 share one drawing path and differ only in their two labels.
				final String option1Text = screenState == 96 ? "Back to Map" : "Back To Menu";
				final String option2Text = screenState == 96 ? "Cancel" : "Resume";

				menuTextX[0] = (areaWidth - TextPager.font.charsWidth(option1Text.toCharArray(), 0, option1Text.length()))/2;
				menuTextX[1] = (areaWidth - TextPager.font.charsWidth(option2Text.toCharArray(), 0, option2Text.length()))/2;

				canvasGraphics.setColor(0x000000);
				// A black band at mid-height, two font lines plus 8 pixels tall, is drawn over
				// whatever the previous frame left.
				canvasGraphics.fillRect(0, originY + (areaHeight / 2), getWidth(), (TextPager.font.getHeight()<<1) + 8);

				canvasGraphics.setColor(255);
				// The selector is a square one font line wide, placed left of the first label and
				// on row one or two depending on backSelected. Both rows use menuTextX[0], so it
				// lines up with the first label.
				if(backSelected)
					canvasGraphics.fillRoundRect(originX + menuTextX[0] - 2 - TextPager.font.getHeight(), originY + (areaHeight / 2) + 2, TextPager.font.getHeight(), TextPager.font.getHeight(), 8, 8);
				else
					canvasGraphics.fillRoundRect(originX + menuTextX[0] - 2 - TextPager.font.getHeight(), originY + (areaHeight / 2) + TextPager.font.getHeight() + 4, TextPager.font.getHeight(), TextPager.font.getHeight(), 8, 8);

				canvasGraphics.setColor(0xaaaaaa);
				canvasGraphics.setFont(TextPager.font);

				canvasGraphics.drawString(option1Text, originX + menuTextX[0], originY + 2 +(areaHeight / 2), 0);

				canvasGraphics.drawString(option2Text, originX + menuTextX[1], originY + TextPager.font.getHeight() + 4 +(areaHeight / 2), 0);

				inputHandler.handleInput();

				break;
				
			// STATE_WIN
			case 94:
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						backImage = Image.createImage("/end-win.png");

						graphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2,(getHeight() - backImage.getHeight()) / 2, 0);
					}
					catch(Exception e)
					{
					}
				}

				graphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2,(getHeight() - backImage.getHeight()) / 2, 0);

				inputHandler.handleInput();
				break;
				
			// STATE_LOST
			case 95:
				if (needsLoad)
				{
					needsLoad = false;
					try
					{
						backImage = Image.createImage("/end-lose.png");

						graphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2,(getHeight() - backImage.getHeight()) / 2, 0);
						timer = 100;
					}
					catch(Exception e)
					{
					}
				}

				graphics.drawImage(backImage, (getWidth() - backImage.getWidth()) / 2,(getHeight() - backImage.getHeight()) / 2, 0);

				// The lose picture stays for 101 frames, then the map state takes over with a
				// fresh load.
				if(timer>0)
					timer--;
				else
				{
					screenState = 1;
					needsLoad = true;
				}
				inputHandler.handleInput();
				break;

			default:
				break;
		}


	}

	private void drawMap()
	{
		// Loading the map background also forces needsSetup, so the tile and the marker images
		// load together with it.
		if (needsLoad)
		{
			needsLoad = false;
			try
			{
				backImage = Image.createImage("/map1.png");
			}
			catch(final Exception e)
			{
			}

			needsSetup = true;
		}

		if (needsSetup)
		{
			needsSetup = false;
			try
			{
				// Positions up to maxReached use the plain tile image; later positions use the "x"
				// variant of the file.
				if (mapIndex < maxReached + 1)
					tileImage =  Image.createImage("/map1" + letters[mapIndex] + ".png");
				else
					tileImage =  Image.createImage("/map1" + letters[mapIndex] + "x.png");

				overlayImage = Image.createImage("/b-9.png");
				secondTileImage = Image.createImage("/b-10.png");
			}
			catch(final Exception e)
			{
			}
		}

		graphics.drawImage(backImage, originX, originY, 0);

		graphics.drawImage(tileImage, originX + stepPositions[mapIndex<<1], originY + stepPositions[(mapIndex<<1) + 1] , 0);

		// Each map position gets one of two badges offset by 5 pixels. Positions past maxReached
		// get b-9 and positions before it get b-10, while the position equal to maxReached gets
		// neither. With maxReached 2, positions 0 and 1 get b-10, 3 and 4 get b-9, and 2 is left
		// bare.
		for(int px2=0; px2< stepPositions.length / 2; px2++)
		{
			if (px2 > maxReached)
				graphics.drawImage(overlayImage, originX + stepPositions[px2<<1] + 5, originY + stepPositions[(px2<<1) + 1] + 5, 0);
			if (px2 < maxReached)
				graphics.drawImage(secondTileImage, originX + stepPositions[px2<<1] + 5, originY + stepPositions[(px2<<1) + 1] + 5, 0);
		}
	}

	// Grid of black squares that grow as the timer runs down
	private void coverScreen()
	{
		graphics.setColor(0);
		for (int px = 0; px <= getWidth() / 10; px++)
		{
			// This is called while timer is negative, and the arithmetic shift makes the size
			// grow. At -4 the squares are 10 - (-1) = 11 pixels; at -40 they are 20 pixels, which
			// fills each 20-pixel cell and blacks out the screen.
			for (int px2 = 0; px2 <= getHeight() / 10; px2++)
				if ((px % 2) == 0 && (px2 % 2) == 0)
					graphics.fillRect(px * 10, px2 * 10, 10 - (timer >> 2), 10 - (timer >> 2));
		}
	}

	// Grid of black squares that shrink as the timer runs down
	private void uncoverScreen()
	{
		graphics.setColor(0);
		for (int px = 0; px <= getWidth() / 10; px++)
		{
			// Squares sit at every other 10-pixel cell. Starting from timer 40 they are 10 pixels
			// wide, covering a quarter of each 20x20 block, and shrink to nothing by 0.
			for (int px2 = 0; px2 <= getHeight() / 10; px2++)
				if ((px % 2) == 0 && (px2 % 2) == 0)
					graphics.fillRect(px * 10, px2 * 10, timer >> 2, timer >> 2);
		}
	}

	/**
	 * Runs the level state. On the first frame after needsLoad it builds the scene and sprites and
	 * picks the page range and time limit. After that it draws the frame for subState 0 (text), -1
	 * (sliding pages) or any other value (the search game).
	 */
	private void loadLevel()
	{
		if (needsLoad)
		{
			needsLoad = false;
			try
			{
				// Levels 1..3 use scenes 4..6, and levels 4 and 5 use scenes 8 and 9.
				overlayImage = Image.createImage("/scn0" + (levelNumber + ((levelNumber <= 3) ? 3 : 4)) + ".png");

				backImage = Image.createImage(overlayImage.getWidth(), overlayImage.getHeight());

				final Graphics graphics1 = backImage.getGraphics();
				graphics1.drawImage(overlayImage, 0, 0, 0);

				// cover-1e goes bottom-left and cover-1d bottom-right, at the image bottom or at
				// the screen bottom when the screen is shorter. cover-1f goes top-right in the
				// same way against the screen width.
				if (getHeight() >= backImage.getHeight())
				{
					overlayImage = Image.createImage("/cover-1e.png");
					graphics1.drawImage(overlayImage, 0, backImage.getHeight() - overlayImage.getHeight(), 0);
					overlayImage = Image.createImage("/cover-1d.png");
					graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), backImage.getHeight() - overlayImage.getHeight(), 0);
				}
				else
				{
					overlayImage = Image.createImage("/cover-1e.png");
					graphics1.drawImage(overlayImage, 0, getHeight() - overlayImage.getHeight(), 0);
					overlayImage = Image.createImage("/cover-1d.png");
					graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), getHeight() - overlayImage.getHeight(), 0);
				}

				if (getWidth() >= backImage.getWidth())
				{
					overlayImage = Image.createImage("/cover-1f.png");
					graphics1.drawImage(overlayImage, backImage.getWidth() - overlayImage.getWidth(), 0, 0);
				}
				else
				{
					overlayImage = Image.createImage("/cover-1f.png");
					graphics1.drawImage(overlayImage, getWidth() - overlayImage.getWidth(), 0, 0);
				}

				overlayImage = null;

				overlayImage = Image.createImage("/p" + levelNumber + ".png");

				tileImage = Image.createImage("/b-5b.png");

				// The searcher sheet has three frames side by side.
				mainSprite = new Sprite(tileImage, tileImage.getWidth() / 3, tileImage.getHeight());

				tileImage = Image.createImage("/b-8.png");

				// The marker sheet has two frames: 0 is an empty slot and 1 a filled one.
				markerSprite = new Sprite(tileImage, tileImage.getWidth() / 2, tileImage.getHeight());

				tileImage = Image.createImage("/fontdig2.png");

				// The digit sheet has ten frames, so frame n draws the digit n.
				digitSprite = new Sprite(tileImage, tileImage.getWidth() / 10, tileImage.getHeight());

				secondTileImage = Image.createImage("/p" + levelNumber + "a.png");
				spritePosition[0] = originX + (areaWidth - mainSprite.getWidth()) / 2;
				spritePosition[1] = originY + (areaHeight - mainSprite.getHeight()) / 2;
				mainSprite.setPosition(spritePosition[0], spritePosition[1]);
				waitTimer = 1;
			}
			catch(final Exception e)
			{
			}

			// Clears every found flag so spots from an earlier level do not count.
			for(int px = 0; px<15; px++)
				flags[px] = 0;

			// Each level sets its first text page, the last page and its time limit in seconds;
			// levelNumber outside 1..5 keeps the previous values.
			if (levelNumber == 1)
			{
				pager.page = 14;
				pager.maxPage = 18 -1;
				secondsLeft = 60;
			}
			else if (levelNumber == 2)
			{
				pager.page = 18;
				pager.maxPage = 22 -1;
				secondsLeft = 50;
			}
			else if (levelNumber == 3)
			{
				pager.page = 21;
				pager.maxPage = 25 -1;
				secondsLeft = 50;
			}
			else if (levelNumber == 4)
			{
				pager.page = 24;
				pager.maxPage = 28 -1;
				secondsLeft = 30;
			}
			else if (levelNumber == 5)
			{
				pager.page = 27;
				pager.maxPage = 31 -1;
				secondsLeft = 30;
			}

			panelY = areaHeight - (TextPager.font.getHeight()<<2);
			pager.turnPageChecked(true, true);

			timer = 40;
			needsSetup = false;

			// Entering the game directly starts 40 frames of uncoverScreen and resets the found
			// count.
			if (subState == 1)
			{
				timer = 40;
				hitCount = 0;
				needsSetup = true;
			}
		}

		graphics.setColor(0);
		graphics.fillRect(originX, originY, areaWidth, areaHeight);
		graphics.drawImage(backImage, originX, originY, 0);

		if (subState == 0)
		{

			graphics.drawImage(overlayImage, originX, originY + (areaHeight - backImage.getHeight()), 0);

			// Java's remainder is zero or negative for negative timer values, so the label can
			// blink only while timer is positive. Counting down from 40 it shows for frames
			// 29..23.
			if(timer%30>22)
				graphics.drawImage(secondTileImage, originX + labelPositions[((levelNumber - 1)<<1)],  originY + (areaHeight - backImage.getHeight()) + labelPositions[((levelNumber - 1)<<1) + 1], 0);

			if (timer > -40)
				timer--;
			else
			if (timer == -40)
			{
				needsSetup = true;
			}
			pager.render();
			// Only on these pages does the second half of the countdown black out the screen
			// through coverScreen.
			if (timer < 0 && (pager.page == 16 || pager.page == 20 || pager.page == 23 || pager.page == 26 || pager.page == 29 || pager.page == 33))
				coverScreen();
			if (needsSetup)
			{
				needsSetup = false;
				// When the countdown reaches -40, it restarts at twice maxTimer (58 in layout 2)
				// and the next page is turned.
				timer = (byte) (maxTimer << 1);
				try
				{
					pager.scrollOffset = 0;
					pager.turnPageChecked(true, true);
				}
				catch(final Exception e)
				{
				}
			}
		}
		else
		{
			if (subState != -1)
			{ // GAME STATE
				// frameCounter is set elsewhere and holds the searcher's current pose for that
				// many frames. When it runs out from frame 1, the sprite is also nudged 2 pixels
				// right and down.
				if (frameCounter > 0)
					frameCounter--;
				else
				{
					if (mainSprite.getFrame() == 1)
					{
						spritePosition[0] += 2;
						spritePosition[1] += 2;
					}
					mainSprite.setFrame(0);
				}

				if (drawPhase > -20)
				{
					// Four images are swapped in at phases 28, 21, 14 and 7. Between swaps
					// tileImage keeps the last one, so the frames between swaps reuse it.
					if (drawPhase == 28)
					{
						try
						{
							tileImage = Image.createImage("/b-7a.png");
						}
						catch(final Exception e)
						{
						}
					}
					else
					if (drawPhase == 21)
					{
						try
						{
							tileImage = Image.createImage("/b-7b.png");
						}
						catch(final Exception e)
						{
						}
					}
					else
					if (drawPhase == 14)
					{
						try
						{
							tileImage = Image.createImage("/b-7c.png");
						}
						catch(final Exception e)
						{
						}
					}
					else
					if (drawPhase == 7)
					{
						try
						{
							tileImage = Image.createImage("/b-7d.png");
						}
						catch(final Exception e)
						{
						}
					}

					// If this spot is already flagged, nothing is drawn, although drawPhase still
					// counts down to -20.
					if (flags[spotIndex] == 0)
					{
						graphics.drawImage(tileImage, drawX, drawY, 0);
						if (drawPhase <= 7)
						{
							markerSprite.setFrame(1);
							markerSprite.setPosition(drawX + markerOffset, drawY + markerOffset);
							markerSprite.paint(graphics);
						}
						// Phase 1 works out a per-frame step that carries the marker to the HUD
						// slot numbered hitCount in 20 steps. Only x is rounded up when the
						// remainder is 10 or more. For example, with a start of 120 and a target
						// of 2, the difference is 118, so offsetX = 5 + 1 = 6.
						if (drawPhase == 1)
						{
							final int targetX = originX + 2 + ((hitCount * markerSprite.getWidth()));
							final int targetY = originY + 2;

							offsetX = (drawX + markerOffset - targetX) / 20;
							offsetY = (drawY + markerOffset - targetY) / 20;

							if (((drawX + markerOffset - targetX) % 20) >= 10)
								offsetX++;

						}
						else
						if (drawPhase <= 0)
						{
							markerSprite.setFrame(1);
							// drawPhase is negative here, so the position runs from the spot
							// toward the slot. In the example above, phase -19 gives 120 - 114 =
							// 6. The marker drawn earlier in this frame stays at the spot while
							// this copy moves.
							markerSprite.setPosition(drawX + markerOffset + (offsetX * drawPhase), drawY + markerOffset + (offsetY * drawPhase));
							markerSprite.paint(graphics);
						}
						// At the end of the flight the spot is flagged and counted. On the third
						// find, timer is set to 20 frames of delay before the closing text.
						if (drawPhase == -19)
						{
							flags[spotIndex] = 1;
							hitCount++;
							if (hitCount == 3)
								timer = 20;
						}
					}
					drawPhase--;
				}
				mainSprite.setPosition(spritePosition[0], spritePosition[1]);
				mainSprite.paint(graphics);
				// The HUD shows three slots at the top-left, with one filled for each spot found.
				for (int py = 0; py < 3; py++)
				{
					if (hitCount > py)
						markerSprite.setFrame(1);
					else
						markerSprite.setFrame(0);

					markerSprite.setPosition(originX + 2 + py * markerSprite.getWidth(), originY + 2);
					markerSprite.paint(graphics);
				}
				// After the 20-frame delay the level returns to text mode on that level's closing
				// pages.
				if (hitCount == 3)
				{
					if (timer > 0)
						timer--;
					else
					{
						subState = 0;

						if (levelNumber == 1)
						{
							pager.page = 32 -1;
							pager.maxPage = 35 -1;
						}
						else
						if (levelNumber == 2)
						{
							pager.page = 36 -1;
							pager.maxPage = 39 -1;
						}
						else
						if (levelNumber == 3)
						{
							pager.page = 40 -1;
							pager.maxPage = 43 -1;
						}
						else
						if (levelNumber == 4)
						{
							pager.page = 44 -1;
							pager.maxPage = 47 -1;
						}
						else
						if (levelNumber == 5)
						{
							pager.page = 48 -1;
							pager.maxPage = 51 -1;
						}

						panelY = areaHeight - (TextPager.font.getHeight()<<2);
						pager.turnPageChecked(true, true);
						timer = 100;

						needsSetup = false;
					}
				}

				// Running out of time switches to the lose state, which loads its own picture.
				if (secondsLeft == 0)
				{
					screenState = 95;

					needsLoad = true;
					timer = 100;
				}

				// The uncover effect runs only while both needsSetup and a positive timer hold.
				// Once either ends, needsSetup is cleared so it does not restart.
				if (timer > 0 && needsSetup)
				{
					timer--;
					uncoverScreen();
				}
				else
					needsSetup = false;
				drawTimer();
			}
			else
			{

				// The countdown stops at -maxTimer, and reaching it requests the next page.
				if (timer > -maxTimer)
					timer--;
				else
				if (timer == -maxTimer)
				{
					needsSetup = true;
				}

				// Levels 1, 3 and 4 slide the picture in and out on the left; the others use the
				// right. With layout 2 and a 174-pixel picture, each step is 6 pixels, so timer
				// -10 gives originX - 174 + 6 * 19 = originX - 60.
				if (levelNumber == 1 || levelNumber == 3 || levelNumber == 4)
				{
					if (timer > (maxTimer << 1))
						graphics.drawImage(overlayImage, originX - overlayImage.getWidth() + (overlayImage.getWidth()  / maxTimer) * (maxTimer - (timer -(maxTimer  << 1))), originY + (areaHeight - overlayImage.getHeight()), 0);
					else if (timer < 0)
						graphics.drawImage(overlayImage, originX - overlayImage.getWidth() + (overlayImage.getWidth()  / maxTimer) * (maxTimer + timer), originY + (areaHeight - overlayImage.getHeight()), 0);
					else
						graphics.drawImage(overlayImage, originX, originY + (areaHeight - overlayImage.getHeight()), 0);
				}
				else	
				{
					if (timer > (maxTimer << 1))
						graphics.drawImage(overlayImage, originX + areaWidth - (overlayImage.getWidth()  / maxTimer) * (maxTimer - (timer -(maxTimer  << 1))), originY + (areaHeight - overlayImage.getHeight()), 0);
					else if (timer < 0)
						graphics.drawImage(overlayImage, originX + areaWidth - (overlayImage.getWidth()  / maxTimer) * (maxTimer + timer), originY + (areaHeight - overlayImage.getHeight()), 0);
					else
						graphics.drawImage(overlayImage, originX, originY + (areaHeight - overlayImage.getHeight()), 0);
				}

				pager.render();
				// This is the same restart as in text mode: the timer goes to twice maxTimer and
				// the next page is turned.
				if (needsSetup)
				{
					needsSetup = false;
					timer = (byte) (maxTimer << 1);
					try
					{
						pager.scrollOffset = 0;
						pager.turnPageChecked(true, true);
					}
					catch(final Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Counts down one second when more than 1000 ms have passed since the last tick. The first
	 * call, while timeChars is null, also takes a second off, so a 60-second level shows 59 at
	 * once. It then draws the remaining seconds as sprite digits at the top-right.
	 */
	private void drawTimer()
	{
		nowTime = System.currentTimeMillis();

		final long gameTickTime = nowTime - lastTickTime;

		if ((timeChars == null) ||(gameTickTime > 1000))
		{
			secondsLeft--;
			timeText = String.valueOf(secondsLeft);
			timeChars = timeText.toCharArray();
			lastTickTime = nowTime;
		}

		for (digitIndex = 1; digitIndex <= timeText.length(); digitIndex++)
		{
			digitSprite.setFrame(timeChars[digitIndex - 1] - '0');
			// Digits are right-aligned, each moved left by twice its position from the right. With
			// 8-pixel digits, "59" puts '5' at areaWidth - 20 and '9' at areaWidth - 10.
			digitSprite.setPosition(originX + areaWidth - (timeText.length() - digitIndex + 1) * digitSprite.getWidth(), originY + 2);
			digitSprite.setPosition(digitSprite.getX() - ((timeText.length() - digitIndex + 1)<<1), digitSprite.getY());
			digitSprite.paint(graphics);
		}
	}

	/**
	 * Adds the pressed key to keyMask, which this method does not clear. Key -6 sets bit 18, the
	 * same bit that KEY_NUM5 (53) sets below, so a reader of keyMask cannot tell the two apart.
	 */
	public final void keyPressed(int key)
	{
		if(key == -7)
			keyMask |= 0x100;
		
		if(key == -6)
			keyMask |= 0x40000;
		
		// '#' through '9' map to bits 0..22, game actions to bits 23..30
		if(key >= Canvas.KEY_POUND && key <= Canvas.KEY_NUM9)
		{
			// Keys in this range return early, so a digit key sets only its own bit and is never
			// also turned into a game action.
			keyMask |= 1<<(key - Canvas.KEY_POUND);
			return;
		}
		// Code 0 is skipped before getGameAction is called.
		if(key == 0)
			return;
		
		if((key = getGameAction(key)) >= Canvas.UP && key <= Canvas.FIRE)
			keyMask |= 1<<(key + 22);
	}
}
