/*
 * Runs a scripted scene in which a hero sprite moves from posY canvasHeight<<10 toward 0 while
 * rockets launch around it, until a score-based target is met. load and initFrom carry the hero
 * asset, four rocket asset ids and a message id. resetView places the hero and inserts it into the
 * player layer. Each step holds the hero at posY 0 and launches rocket 0 in a random direction
 * while it is idle. After the target is met, the rockets are sent away and the message is shown
 * once the hero is offscreen.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Level
	extends Sprite
{

	private short spawnX;

	public FlaggedSprite hero = new FlaggedSprite();
	private short heroAssetIndex;
	/**
	 * Rocket state 2 marks an idle rocket that step may launch.
	 */
	private Rocket[] rockets = new Rocket[4];
	private short[] rocketAssetIds = new short[4];
	public short jumpCount;
	private boolean targetReached;
	private int messageId;

	public Level()
	{
		kind = 9;

		for (int i = 0; i < rockets.length; ++i)
		{
			rockets[i] = new Rocket();

		}

	}

	public final void load( DataInputStream dis )
		throws IOException
	{
		super.load( dis );
		this.spawnX = GameScreen.readUnsignedByteValue( dis );
		this.heroAssetIndex = GameScreen.readUnsignedByteValue( dis );

		for (int i = 0; i < this.rocketAssetIds.length; ++i) {
			this.rocketAssetIds[i] = GameScreen.readUnsignedByteValue( dis );

		}

		this.messageId = (589781919 - 19421768) + GameScreen.readIntValue( dis );

	}

	public final void step()
	{
		super.step();
	}

	public final void resetView()
	{
		super.resetView();
		this.targetReached = false;
		this.hero.initFrom( GameScreen.getAssetAt( 10, heroAssetIndex ) );
		this.hero.resetView();

		for (int i = 0; i < rockets.length; ++i) {
			// 255 marks an unused rocket
			if (rocketAssetIds[i] != 255) {
				rockets[i].initFrom( GameScreen.getAssetAt( 2, rocketAssetIds[i] ) );
				rockets[i].resetView();

			}

			// Every rocket starts idle, including those with asset id 255, which are not
			// initialized.
			rockets[i].state = 2;

		}

		jumpCount = 0;
		GameScreen.getPlayerLayer().insert( hero );
		// The hero starts at canvasHeight in fixed point with a negative velocity, moving toward
		// 0, where step stops it.
		hero.motion.setPosition( 0, GameScreen.canvasHeight << 10 );
		hero.motion.vel.posY = -51200;
		GameScreen.playSound( 0, false );
		GameScreen.timerSeconds = 11000;

	}

	public final void initFrom( Entity other )
	{

        Level level;
		super.initFrom( other );
        spawnX = (level = (Level) other).spawnX;
        heroAssetIndex = level.heroAssetIndex;

		for (int i = 0; i < rocketAssetIds.length; ++i) {
			rocketAssetIds[i] = level.rocketAssetIds[i];

		}

		messageId = level.messageId;

	}

	public final void paint( Graphics g )
	{
	}

	public final void step( int dt )
	{
		Level level;
		Rocket rocket;
		byte facing;
        int halfWidth;
        int halfHeight;
        int animation;
		level = this;
		if (!targetReached)
		{
			// Until the target is reached, posY is clamped at 0 and all motion stops there.
			if (level.hero.motion.pos.posY <=  0)
			{
				level.hero.motion.pos.posY =  0;
				level.hero.motion.vel.clear();

			}

		}
		else
		{
			// While the hero is offscreen after the target, hero and level both get state 1 and
			// the message is shown.
			if (level.hero.offscreen)
			{
				level.hero.state = 1;
				level.state = 1;
				GameScreen.showMessage( level.messageId );

			}

		}

		animation = 0;

		// animation switches to 1 once the time percentage passes 71680.
		if (GameScreen.timePercent( GameLogic.score ) > 71680 ) {
			animation = 1;

			}

		// A finished frame other than 1 restarts the chosen animation at once. A finished frame 1
		// is replaced only after jumpCount exceeds 1.
		if (level.hero.collider.isFinished())
		{
			++level.jumpCount;

			if (level.hero.collider.frame != 1)
			{
				level.hero.collider.setCharacter( animation, true );

			}
			else
			{
				if (level.jumpCount > 1)
				{
					level.hero.collider.setCharacter( animation, true );

				}

			}

		}

		if ((level = this).hero.motion.pos.posY == 0 )
		{
			// Only rocket 0 is launched here, and only while it is idle and the hero rests at posY
			// 0.
			if (level.rockets[0].state == 2)
			{
				level.rockets[0].initFrom( GameScreen.getAssetAt( 2, level.rocketAssetIds[0] ) );
				rocket = level.rockets[0];
				facing = (byte)GameScreen.randomRange( 0, 4 );
				rocket.controller = level;
				rocket.direction = facing;
				// Half the canvas size in fixed point, placing the rocket half a canvas from the
				// origin along its direction's axis.
				halfWidth = GameScreen.canvasWidth / 2 << 10;
				halfHeight = GameScreen.canvasHeight / 2 << 10;
				rocket.motion.reset();

				// start the rocket at the screen edge matching its direction
				if (rocket.direction == 0)
				{
					rocket.motion.setPosition( 0, (0 - halfHeight) );
					// Directions 0, 1, 2 and 3 map to angles 0, 92160, 184320 and 276480, equal
					// steps of 92160.
					rocket.angle = 0;

				}
				else
				{
					if (rocket.direction == 2)
					{
						rocket.motion.setPosition( 0, (halfHeight) );
						rocket.angle = 184320;

					}
					else
					{
						if (rocket.direction == 1)
						{
							rocket.motion.setPosition( (0 - halfWidth), 0 );
							rocket.angle = 92160;

						}
						else
						{
							if (rocket.direction == 3)
							{
								rocket.motion.setPosition( (halfWidth), 0 );
								rocket.angle = 276480;

							}

						}

					}

				}

				rocket.target = null;
				rocket.armed = true;
				rocket.setPhase( (byte)0 );
				level.rockets[0].active = true;
				GameScreen.getPlayerLayer().add( level.rockets[0] );

			}

		}

		if (!targetReached )
		{
			// This runs once, when the percentage reaches 102400. Every rocket that is not idle
			// loses its velocity and accelerates at 204800 along an axis fixed by its direction,
			// and the hero gains positive y velocity and acceleration.
			if (GameScreen.timePercent( GameLogic.score ) >= 102400 )
			{
				targetReached = true;
				hero.motion.vel.posY = 10240;
				hero.motion.acc.posY = 204800;

				for (int i = 0; i < rockets.length; ++i)
				{
					if (rockets[i].state != 2)
					{
						if ((rocket = rockets[i]).direction == 0)
						{
							rocket.motion.vel.clear();
							rocket.motion.acc.set( 0, (0 - 204800) );

						}
						else
						{
							if (rocket.direction == 2)
							{
								rocket.motion.vel.clear();
								rocket.motion.acc.set( 0, (204800) );

							}
							else
							{
								if (rocket.direction == 1)
								{
									rocket.motion.vel.clear();
									rocket.motion.acc.set( (204800), 0 );

								}
								else
								{
									if (rocket.direction == 3)
									{
										rocket.motion.vel.clear();
										rocket.motion.acc.set( (0 - 204800), 0 );

									}

								}

							}

						}

						rocket.setPhase( (byte)2 );

					}

				}

			}

		}

	}


}
