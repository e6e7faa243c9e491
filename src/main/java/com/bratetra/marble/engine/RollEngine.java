/*
 * Runs one track's chain of marbles. Balls come from static per-colour pools and sit in `balls` in
 * ascending track-index order: the head of the list is the rear of the chain, and new balls are
 * added there. Each frame, update() steps tweens and physics, then progressQueue() feeds in at
 * most one new ball. Next, updateFlyingBalls() moves detached balls and resolves pending links.
 * Last, updateState() moves the whole chain according to the EngineManager's current state. Shots
 * enter through tryFireAtTarget(); handleShotBall() either inserts the shot into the chain or
 * removes balls through removeMatchedBalls(). resetPools() must have filled the pools before the
 * constructor runs, because the constructor already obtains balls.
 */
package com.bratetra.marble.engine;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.ball.BallAccessor;
import com.bratetra.marble.ball.BallPool;
import com.bratetra.marble.ball.BallTweenCallback;
import com.bratetra.marble.effect.EffectRenderer;
import com.bratetra.marble.frog.Frog;
import com.bratetra.marble.prop.BallPhysics;
import com.bratetra.marble.prop.PropListener;
import com.bratetra.marble.event.FrogEventListener;
import com.bratetra.marble.tool.CompletionListener;
import com.bratetra.marble.tool.Geometry;
import com.bratetra.marble.tool.PoolableSprite;
import com.bratetra.marble.tool.SpriteLayer;
import com.bratetra.marble.tool.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Also acts as the PropListener for its own BallPhysics, so the physics prop callbacks at the end
 * of the class land here. They pick a random chain ball to carry the prop.
 */
public class RollEngine implements PropListener {
    private Track track;
    private Frog frog;

    private FrogEventListener sound;
    private EffectRenderer effects;
    private EngineManager manager;
    private LevelProgress progress;
    private BallPhysics physics;

    /**
     * Ordered by track index, lowest first. spawnInitialBalls() uses growing offsets, and
     * progressQueue() uses addFirst, so getFirst() is the rear ball and getLast() is the one
     * nearest the track end.
     */
    private LinkedList<Ball> balls = new LinkedList();
    /**
     * Static, so every engine shares the same six pools, one per colour index 0 to 5. Each entry
     * stays null until resetPools() runs.
     */
    private static BallPool[] ballPools = new BallPool[6];
    /**
     * Owned by this engine. It is advanced in update(), and every tween on it is killed on game
     * over and in reset().
     */
    private TweenManager tweenManager;

    /**
     * Chooses which chain ball receives a prop in the apply*Prop callbacks.
     */
    private Random picker = new Random();
    private boolean active = false;
    private Ball selected = null;

    /**
     * score is copied from the last ball's index while playing, and updateScore() also raises it
     * during SuccessState. This therefore reports whether that value has gone past the final track
     * index.
     */
    public boolean hasPassedEnd()
    {
    	if( score > track.getLength())
    	{
    		return true;
    	}
    	return false;
    }

    /**
     * The order matters. The physics listener is registered and the title sprites are built before
     * spawnInitialBalls(), and that call needs pools already filled by resetPools().
     */
    public RollEngine(Track track, Frog frog, FrogEventListener sound, EffectRenderer effects,
            EngineManager manager, LevelProgress progress, Sprite ballSprite) {
         this.track = track;
         this.frog = frog;
         this.sound = sound;
         this.effects = effects;
         this.physics = new BallPhysics();
         this.physics.addListener(this);
         this.manager = manager;
         // Keeps its own LevelProgress built from the one passed in. The setCount and countSpawned
         // calls in this class act on that instance.
         this.progress = new LevelProgress(progress);

         // 初始化标题动画用的精灵（14个球）
         for (int q = 0; q < 14; q++) {
             this.sprites[q] = new Sprite(ballSprite);
             this.sprites[q].setSize(ballSprite.getWidth() / 2, ballSprite.getHeight() / 2);
             // Scale grows by 0.1 per sprite: sprite 0 gets 0.3 and sprite 6 gets 0.9.
             this.sprites[q].setScale(0.3f + q * 0.1f);
         }
         // 后7个精灵按倒序复制前7个精灵
         for (int j = 7; j < 14; j++) {
             // Rebuilds sprites 7 to 13 from sprites 6 down to 0. For example, j = 7 copies sprite
             // 6 and j = 13 copies sprite 0. Each copy then gets the half size again and a scale
             // of 0.3 + j * 0.1, so j = 13 gets 1.6.
             this.sprites[j] = new Sprite(this.sprites[(14 - j) - 1]);
             this.sprites[j].setSize(ballSprite.getWidth() / 2, ballSprite.getHeight() / 2);
             this.sprites[j].setScale(0.3f + j * 0.1f);
         }
         
         this.tweenManager = new TweenManager();
         // The Universal Tween Engine keeps accessor registration globally per class. It must
         // happen before the Tween.to(ball, ...) call in insertBall, or that tween has no way to
         // read or write Ball values.
         Tween.registerAccessor(Ball.class, new BallAccessor());
         
         spawnInitialBalls();
     }


    
    // 预计算随机类型用于随机抽取。
    private static final int RANDOM_CACHE_SIZE = 100;
    /**
     * Holds 100 colour draws produced by refillRandomTypes(), handed out in order by
     * nextRandomType().
     */
    private int[] randomTypes = new int[RANDOM_CACHE_SIZE];
    private int typeIndex = 0;
    private static final Random rng = new Random();

    /**
     * Draws a fresh batch of colours and rewinds the cursor, so the next nextRandomType() call
     * starts at slot 0 of the new batch.
     */
    public void refillRandomTypes() {
    	for( int e = 0; e < RANDOM_CACHE_SIZE; e++)
    	{
    		// Colours are 0 to Ball.colorCount-1 and index ballPools, so colorCount may not exceed 6.
    		this.randomTypes[e] = rng.nextInt(Ball.colorCount);
    	}
    	this.typeIndex = 0;
    }

    /**
     * Wraps to slot 0 after 100 draws. Without a refill, the 101st call returns the same colour as
     * the first, so the sequence repeats every 100 balls.
     */
    public int nextRandomType() {
    	if( this.typeIndex >= RANDOM_CACHE_SIZE)
    	{
    		this.typeIndex = 0;
    	}
    	return this.randomTypes[this.typeIndex++];
    }
    
    /**
     * Rebuilds all six pools. An existing pool is cleared and then replaced by a new BallPool for
     * the same colour. Each new pool is preloaded with 20 balls built with that colour and 0.
     */
    public static void resetPools() 
    {
    	for( int color = 0; color < ballPools.length; color++)
    	{
        	if( ballPools[color] != null)
        	{
        		ballPools[color].clear();
        	}
        	ballPools[color] = new BallPool(color);
            for (int j = 0; j < 20; j++) {
            	Ball ball = new Ball(color,0);
            	ballPools[color].free(ball);
             }
    	}
    }
    
    // 从预分配池获取一个球。
    public static Ball obtainBall(int type) {
        // type must be 0 to 5 and resetPools() must already have run. Otherwise the array access
        // throws, or the pool entry is still null.
        return ballPools[type].obtain();
    }
    
    /**
     * Only read in the GameOverState branch of updateState(), so it must be set before the game
     * can reach that state.
     */
    private EngineCallback callback;

    public void setCallback(EngineCallback cb) {
         this.callback = cb;
     }

    /**
     * 为新关卡生成初始小球列表。
     */
    private void spawnInitialBalls() 
    {
    	// Refilling first means every level starts with a new 100-colour batch.
    	this.refillRandomTypes();
    	Ball ball = null;
    	
    	 int startCount = progress.getStartCount();
         for (int j = 0; j < startCount; j++) {
        	 ball = ballPools[this.nextRandomType()].obtain();
        	 // The offsets place the whole chain before track index 0. With startCount 3, the
        	 // shifts are -3, -2 and -1 times SPACING, so the front ball sits one spacing before
        	 // the start. The InitState roll then brings the chain onto the track.
        	 ball.shift(j * Ball.SPACING - startCount * Ball.SPACING);
        	 balls.add(ball);
         }

         // Records the starting balls as already spawned.
         progress.setCount(startCount);
         
    }

    /**
     * Scratch vectors reused by checkSegmentHit so the per-segment test allocates nothing.
     */
    private Vector2 segStart = new Vector2();
    private Vector2 segEnd = new Vector2();

    private Vector2 ballPos = new Vector2();

    private Vector2 ballPrevPos = new Vector2();
   
    /**
     * Tests whether the ball's last move, from its previous position to its current one, crosses
     * any track segment between the two indices. The track points are taken in SPACING-sized
     * steps. On the first crossing it calls bounce() and returns true. A ball whose index already
     * lies inside the range is not tested at all.
     */
    private boolean checkSegmentHit(int startIndex, int endIndex, Ball ball) {
        // 只有当球的索引不在两端之间时，才逐段检测它的移动轨迹是否穿过轨道
        if (ball.getIndex() < startIndex || ball.getIndex() > endIndex)
         {
        	 ArrayList<float[]> points = track.getPoints();
        	 int length = track.getLength();

        	 // q stops before endIndex - SPACING, so the last segment tested ends more than one
        	 // spacing short of endIndex.
        	 for (int q = startIndex; q < endIndex - Ball.SPACING; q += Ball.SPACING) 
        	 {
        		// 索引越界时放弃检测
        		if( q < 0 || q > length || q + Ball.SPACING > length)
        		{
        			return false;
        		}
        		 
        		this.segStart.x = points.get(q)[0];
                this.segStart.y = points.get(q)[1];
                this.segEnd.x = points.get(q + Ball.SPACING)[0];
                this.segEnd.y = points.get(q + Ball.SPACING)[1];
                this.ballPos.x = ball.getX();
                this.ballPos.y = ball.getY();
                this.ballPrevPos.x = ball.getPrevX();
                this.ballPrevPos.y = ball.getPrevY();
                if (Geometry.segmentsIntersect(this.segStart, this.segEnd, this.ballPos, this.ballPrevPos)) {
                    ball.bounce();
                    return true;
                }
             }
            return false;
         }
        return false;
    }

   
    /**
     * Walks the chain pairwise. For each pair that isNeighborOf reports as neighbours, it asks
     * checkSegmentHit whether the shot crossed the track between them. On the first hit the shot
     * is linked through onLinked(). The j flag only skips the head ball, which has no predecessor.
     */
    private boolean tryFillGap(Ball ball)
    {
    	Ball first = null;
    	for( int j = 0, i = 0; i < this.balls.size(); i++)
    	{
    		Ball node = this.balls.get(i);
            if (j == 0) {
                j = 1;
            } else if (node.isNeighborOf(first)) {
                if (this.checkSegmentHit(first.getIndex(), node.getIndex(), ball)) {
                    ball.onLinked();
                    return true;
                }
            }
    		first = node;
    	}
    	return false;
    }

  

    /**
     * The order matters. Props fire first, because they may change the engine state. Physics
     * bodies and both ball lists are then cleaned, sounds and records follow, the removal effect
     * starts, and only then do the balls go back to their colour pools. The group is emptied at
     * the end, so callers cannot use its contents afterwards.
     */
    private void removeMatchedBalls(LinkedList<Ball> group, boolean applyEffect, int chainLevel) {
    	
    	applyProps(group);
    	physics.removeBodies(group);
    	
    	for( int q = 0; q < group.size(); q++)
    	{
    		Ball ball = group.get(q);
    		this.balls.remove(ball);
    		this.flyingBalls.remove(ball);
    	}

    	for( int q = 0; q < group.size(); q++)
    	{
    		Ball ball = group.get(q);
    		if (ball.hasEffect()) {
                sound.onPop();
                this.manager.recordBall(ball);
            }
    	}
       
        if (group.isEmpty() != true) {
        	// 创建视觉效果
            effects.showRemoval(group, chainLevel, applyEffect, new CompletionListener() {
                @Override
                public void onComplete(int combo) {
                	//删除后，连接相邻球以检查新的链
                    linkAdjacent(null, null, combo);
                    refreshFrog();
                }
            });
        }
        
        for( int q = 0; q < group.size(); q++)
    	{
    		Ball ball = group.get(q);
    		ballPools[ball.getColorIndex()].free(ball);
    	}
    	group.clear();	
    }

    /**
     * Collects every matchable ball of the hit ball's colour anywhere in the chain, not just
     * adjacent ones. The hit ball itself is included when it is matchable.
     */
    private void collectSameColor(Ball hit, LinkedList<Ball> group) 
    {
    	for( int q = 0; q < this.balls.size(); q++)
        {
    		Ball ball = this.balls.get(q);
            if (ball.getColorIndex() == hit.getColorIndex() && ball.isMatchable()) {
            	group.add(ball);
            }
    	}
    }

  
    /**
     * Returns non-null when the shot was consumed and null when it hit nothing. A light ball shot
     * clears every matchable ball of the hit colour. A wildcard removes only the first ball it
     * overlaps. An arrow ball removes every ball it overlaps. A normal shot is inserted beside the
     * first ball it overlaps.
     */
    private Ball handleShotBall(Ball flying) 
    {
    	if (flying == null) {
            return flying;
        }  
    	// Light balls skip this block and fall through to the colour-clear loop at the end.
    	if (!flying.isLightBall()) 
        {
    		if (flying.isSpecial()) {
    			LinkedList<Ball> group = new LinkedList<Ball>();
    			Ball ball = null;
    			for( int q = 0; q < this.balls.size(); q++)
    			{
    				ball = this.balls.get(q);
		    		if (flying.overlaps(ball)) 
		    		{
		    			group.add(ball);
		    			// 从轨道中移除并播放效果
		                this.removeMatchedBalls(group, true, 0);
		                this.notifyFrogUpdate();
		                this.sound.onWildcard();
		    			return flying;
		            }
    			}
    			return null;
            }
    		
    		if (flying.isArrowBall()) {
    			LinkedList<Ball> group = new LinkedList<Ball>();
    			for( int q = 0; q < this.balls.size(); q++)
            	{
    				Ball node = this.balls.get(q);
            		if( flying.overlaps( node))
            		{
            			group.add(node);
            		}
            	}
    			// The pop sound only plays when something overlapped. removeMatchedBalls() still
    			// runs on an empty group.
    			if ( !group.isEmpty())
    			{
    				sound.onPop();
    			}
    			// 从轨道中移除并播放效果
                this.removeMatchedBalls(group, true, 0);
    			return null;
            }

            Ball ball = null;
            for( int q = 0; q < this.balls.size(); q++)
            {
            	ball = this.balls.get( q);
            	if (flying.overlaps(ball)) {
                    // These are the track indices one spacing behind and one spacing ahead of the
                    // hit ball, the two candidate insertion points.
                    int prevIdx = ball.getIndex() - Ball.SPACING;
                    int nextIdx = ball.getIndex() + Ball.SPACING;
                    // Insert on whichever side of the hit ball is closer
                    float distToPrev = 99999f;
                    float distToNext = 99999f;
                    if (prevIdx >= 0) {
                        distToPrev = flying.distanceTo(this.track.getPointAt(prevIdx));
                    }
                    if (nextIdx < this.track.getPoints().size()) {
                        distToNext = flying.distanceTo(this.track.getPointAt(nextIdx));
                    }
                    // Suppose the shot is nearer the point one spacing ahead. It is then inserted
                    // after the hit ball, at list position q + 1 and track index nextIdx.
                    // Otherwise it takes the hit ball's own index at list position q. If the
                    // chosen spot lies in a special zone, nothing is inserted and the loop tries
                    // the next overlapping ball.
                    if (distToNext < distToPrev) {
                        if( this.isOutsideSpecialZone(nextIdx))
                        {
                        	ball = this.insertBall(q + 1, flying, nextIdx, ball, false, this.track.getPointAt(nextIdx));
                        	return ball;
                        }
                        
                    } else {
                    	if( this.isOutsideSpecialZone( ball.getIndex()))
                    	{
                    		ball = this.insertBall(q, flying, ball.getIndex(), ball, true, this.track.getPointAt( ball.getIndex()));
                        	return ball;
                    	}
                    }
                }
            }
            return null;
        }

        // Light-ball path. Only the first overlapping ball's colour is used, and the shot counts
        // as consumed even when no matchable ball of that colour exists.
        LinkedList<Ball> group = new LinkedList();
        Ball ball = null;
        for( int q = 0; q < this.balls.size(); q++)
    	{
    		ball = this.balls.get(q);
    		if (flying.overlaps(ball)) {
    			this.collectSameColor(ball, group);

                if (!group.isEmpty()) {
                    sound.onCombo();
                    removeMatchedBalls(group, true, 0);
                }

                // Fire is re-enabled whether or not anything was removed.
                notifyFrogUpdate();
    			return flying;
            }
    	}

        return null;
    }

    /**
     * Zone bounds are inclusive. With a zone of {100, 150}, both 100 and 150 count as inside and
     * yield false.
     */
    public  boolean isOutsideSpecialZone(int index)
     {
    	ArrayList<int[]> zones = this.track.getSpecialZones();
    	for( int q = 0; q < zones.size(); q++)
    	{
    		if (index >= zones.get( q)[0] && index <= zones.get( q)[1]) 
    		{
    			return false;
    		}	
    	}
         return true;
     }

    /**
     * Called from the removal effect's completion, after the chain has changed.
     */
    protected void refreshFrog() {
         this.frog.refillBalls();
     }

    /**
     * Shifting a ball only changes its index. Every shift in this class is followed by this call,
     * so that the drawn position matches the index.
     */
    private void placeOnTrack(Ball ball) {
         ball.setPoint(this.track.getPointAt(ball.getIndex()));
     }

    /**
     * Shifts the target by shift, then walks forward through the list and restores spacing behind
     * it. It returns the ball where the walk stopped because spacing was already exact or the gap
     * was too wide to close. It returns null if the target is missing, a blocked ball is reached,
     * or the list ends.
     */
    private Ball pushChain(Ball target, int shift, LinkedList<Ball> chain) {
        if (target == null) {
            return null;
        }
        Ball node = null;

        boolean first = true;
        Ball lastNode = null;

        int p = chain.indexOf(target);

        if (p < 0) {
            return null;
        }

        lastNode = target;

        for (int j = p; j < chain.size(); j++) {

            node = chain.get(j);

            // Stop pushing when reaching a blocked ball
            if (node.isBlocked()) {
                return null;
            }

            if (first) {
                first = false;
                node.shift(shift);
                placeOnTrack(node);
            } else {
                // lastNode has already moved, so this is the spacing after the previous push.
                int dist = (node.getIndex() - lastNode.getIndex());

                // If the distance between two balls in the chain is equal to the minimum distance, we are done
                if (dist == Ball.SPACING) {
                    return node;
                }

                // If the distance between two balls is too small, push the ball forward by the missing amount
                if (dist < Ball.SPACING) {
                    // For example, if the target moved +5 and the next ball had been exactly
                    // SPACING ahead, the gap is now SPACING - 5. The next ball is pushed +5 and
                    // the same amount carries on down the chain.
                    shift = (Ball.SPACING - dist);
                    node.shift(shift);
                    placeOnTrack(node);
                }
                // If the distance between two balls is too large, shift the ball to close the gap

                else if (dist > Ball.SPACING) {
                    // If the gap is larger than the current shift it cannot be closed, stop here.
                    if (Math.abs(Ball.SPACING - dist) > Math.abs(shift)) {
                        return node;
                    }
                    shift = (Ball.SPACING - dist);

                    node.shift(shift);
                    placeOnTrack(node);
                }

                else {
                    node = lastNode;
                }
            }

            lastNode = node;
        }

        return null;
    }

    /**
     * Closes gaps around the target in two passes and uses only the magnitude of shift. The
     * forward pass moves each following ball back by the value gapTo gives against the ball before
     * it. The backward pass moves earlier balls by the negative gapTo values. It returns the head
     * ball only when the backward pass reached and moved it. updateFlyingBalls uses that result to
     * see whether the rear of the chain moved.
     */
    private Ball pullBackward(Ball target, int shift, LinkedList<Ball> chain) {
        if (target == null) {
            return null;
        }
        if (shift == 0) {
            return null;
        }
        // Only the size of the shift is used
        else if (shift < 0) {
            shift = -shift;
        }

        Ball node = null;
   
        Ball lastNode = null;
        
        int m = chain.indexOf(target);

        if (m < 0) {
            return null;
        }

        // First pass: walk forward from the target and pull the following balls back to close the gaps.
        for (int j = m; j < chain.size(); j++) {

            node = chain.get(j);

            // Stop moving when reaching a blocked ball
            if (node.isBlocked()) {
                break;
            }

            if (lastNode == null) {
                // The target itself is only placed
                placeOnTrack(node);
            } else {
                int dist = node.gapTo(lastNode);

                // Stop when the gap is clearly larger than the last shift, or when there is no gap
                if (shift > 0 && (dist - shift) >= 2) {
                    break;
                }
                if (dist <= 0) {
                    break;
                }

                node.shift(-1 * dist);
                placeOnTrack(node);

                shift = dist;
            }

            lastNode = node;
        }

        // Second pass: walk backward from the target and move the preceding balls by the negative gap.
        lastNode = null;

        for (int j = m; j >= 0; j--) {

            node = chain.get(j);

            // Stop moving when reaching a blocked ball
            if (node.isBlocked()) {
                break;
            }

            if (lastNode == null) {
                // The target itself is only placed
                placeOnTrack(node);
            } else {
                // A non-negative value ends the pass, so only balls that gapTo reports as
                // overlapping, with a negative value, are moved.
                int dist = lastNode.gapTo(node);
                if (dist >= 0) {
                    break;
                }
                node.shift(dist);
                placeOnTrack(node);

                if (j == 0) {
                    return node;
                }
            }

            lastNode = node;
        }

        return null;
    }



    /**
     * Follows contiguous balls forward from chainStart and returns the last one in that run. If
     * chainStart is not in balls, indexOf gives -1 and the scan starts at the head ball.
     */
    private Ball findChainEnd(Ball chainStart) {
        Ball node = null;

        int i = this.balls.indexOf(chainStart) + 1;
        while (i < this.balls.size()) {
        	node = this.balls.get( i);
            if (node.isContiguousWith(chainStart)) {
                chainStart = node;
            } else {
                break;
            }
            i++;
        }
        return chainStart;
    }

    /**
     * The backward counterpart of findChainEnd. If chainEnd is not in balls, the start index is
     * -2, the loop never runs, and the argument itself is returned.
     */
    private Ball findChainStart(Ball chainEnd) {
        Ball chainStart = chainEnd;

        Ball node = null;
        int i = this.balls.indexOf(chainEnd) - 1;
        while (i >= 0) {
            node = this.balls.get( i);
            if (node.isContiguousWith(chainStart)) {
                chainStart = node;
            } else {
                break;
            }
            i--;
        }
        return chainStart;
    }

    /**
     * Adds at most one ball per call, always at the rear, as long as the manager allows spawning.
     * Once the level's quota is done and this chain is empty, it reports success instead.
     */
    private void progressQueue() {
        if (!this.manager.canSpawn()) {
            return;
        }
        if (this.progress.isDone()) {
            if (this.balls.isEmpty()) {
                // With several tracks, success waits until every engine known to EngineManager
                // reports isLevelCleared(). This engine's own chain is already empty at this
                // point.
                if (this.progress.getTrackCount() > 1) {
                    // 所有轨道都清空后才算过关
                    Iterator<RollEngine> it = EngineManager.getEngines().iterator();
                    while (it.hasNext()) {
                        if (!it.next().isLevelCleared()) {
                            return;
                        }
                    }
                    this.manager.setState(EngineState.SuccessState);
                    return;
                }
                this.manager.setState(EngineState.SuccessState);
            }
        } else if (!this.balls.isEmpty()) {
            Ball first = this.balls.getFirst();
            // If the rear ball is more than one spacing into the track, the new ball is added at
            // whatever index the pooled ball carries. If the rear ball is between 0 and SPACING,
            // the new ball is shifted to sit one spacing behind it: a rear ball at 10 gives a
            // shift of 10 - SPACING. A rear ball with a negative index gets no new ball this
            // frame.
            if (first.getIndex() > Ball.SPACING) {
                this.balls.addFirst(ballPools[this.nextRandomType()].obtain());
                placeOnTrack(this.balls.getFirst());
                this.progress.countSpawned();
            } else if (first.getIndex() >= 0) {
                Ball ball = ballPools[this.nextRandomType()].obtain();
                ball.shift(first.getIndex() - Ball.SPACING);
                this.balls.addFirst(ball);
                placeOnTrack(this.balls.getFirst());
                this.progress.countSpawned();
            }
        } else {
            this.balls.addFirst(ballPools[this.nextRandomType()].obtain());
            placeOnTrack(this.balls.getFirst());
            this.progress.countSpawned();
        }
    }
  
    /**
     * The track index of each title sprite, written by animateTitle and read by draw() to choose a
     * layer.
     */
    private int[] spritePos = new int[14];

    private float moveTimer = 0;
    private float delayTimer = 0;

    /**
     * Starts a 0.2 s window in which advanceBalls() lengthens the push interval.
     */
    public void resetDelay() {
         this.delayTimer = 0.2f;
     }

    private void advanceBalls(float delta, int segment) {
        if (this.balls.isEmpty()) {
            return;
        }

        this.moveTimer += delta;

        Ball first = this.balls.get( 0);

        Ball end = findChainEnd(first);

        // The speed table is looked up at the front of the rear contiguous run. segment selects
        // the normal (0) or slow (1) timing.
        TrackSegment move = this.track.getSegment(end.getIndex(), segment);
        float time = move.getTime();
        int steps = move.getSteps();

        if( this.delayTimer > 0)
        {
        	this.delayTimer -= delta;
        	// The interval grows by delayTimer / 0.2 seconds, which fades to nothing as the delay
        	// runs out. For example, with 0.1 s left, the next push waits an extra 0.5 s.
        	time += this.delayTimer / 0.2f;
        }
        
        if (this.moveTimer > time) {
        	this.moveTimer = 0;
        	this.pushChain(first, steps, this.balls);

            // Once the front ball passes the last track index, the engine switches to OverState,
            // stops the frog and kills the tweens.
            if (this.balls.getLast().getIndex() > this.track.getLength()) {
            	this.manager.setState(EngineState.OverState);
                this.frog.stop();
                this.tweenManager.killAll();
            }
        }

    }

    /**
     * Requires a non-empty chain, which update() guarantees. Each time the rear ball's timer
     * fires, every ball moves by that ball's getOffset() until a blocked ball is reached; that
     * ball and the ones after it are not moved.
     */
    private void rewindBalls(float delta) {
        Ball ball = this.balls.get( 0);

        ball.setSegment(this.track.getSegment(0, 2));
        boolean shouldUpdate = ball.updateTimer(delta);

        if (!shouldUpdate) {
            return;
        }

        for( int q = 0; q < balls.size(); q++)
        {
        	Ball node = balls.get( q);
        	if (node.isBlocked()) {
                return;
            }
        	node.shift( ball.getOffset());
        	placeOnTrack(node);
        }
    }

  
    /**
     * Scratch array reused by insertBall to pass the end position and rotation to setPath.
     */
    private float[] pathData = new float[3];

    /**
     * Used by InitState and OverState. Each time the rear ball's timer, set from segment (0, 4),
     * fires, the whole chain moves 18 indices forward. The return value says whether that step
     * happened.
     */
    private boolean rollChain(float delta, LinkedList<Ball> chain) {
        if (chain.isEmpty()) {
            return false;
        }

        boolean due = false;
        int q = 0;

        Ball node = chain.get( 0);

        node.setSegment(this.track.getSegment(0, 4));

        due = node.updateTimer(delta);

        if (due) {
            for ( q = 0; q < chain.size(); q++) {
            	node = chain.get( q);
                node.shift(18);
                placeOnTrack(node);
            }
        }

        return due;
    }

    private float titleTimer = 0;
    private int titleOffset = 0;
    private int titleStep = 30;
    private float scoreTimer = 0;
    private int score = 0;
    private Sprite[] sprites = new Sprite[14];

    /**
     * Every 1/55 s, the lead sprite moves 30 indices along the track and each following sprite
     * sits 30 indices further behind. It finishes once the lead is more than 200 past the end:
     * with a length of 1000, the 41st tick (offset 1230) ends it, because 1200 is not greater than
     * 1200.
     */
    private boolean animateTitle(float delta) {
        this.titleTimer += delta;

        if (this.titleTimer > 1 / 55f) {
            this.titleTimer = 0;
            this.titleOffset += this.titleStep;
            for (int j = 0; j < 14; j++) {
                float[] point = this.track.getPointAt(this.titleOffset - this.titleStep * j);
                Geometry.place(this.sprites[j], point[0], point[1]);

                this.spritePos[j] = (this.titleOffset - this.titleStep * j);
            }

            if (this.titleOffset - 200 > this.track.getLength()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every 1/11 s, score advances 76 indices along the track and a 100-point popup is shown
     * there. GamePassState follows once score passes the track length.
     */
    private void updateScore(float delta) {
        this.scoreTimer += delta;

        if (this.scoreTimer > 1 / 11f) {
            this.scoreTimer = 0;
            this.score += 76;

            if (this.score > this.track.getLength()) {
                this.manager.setState(EngineState.GamePassState);
            } else {
                float[] point = this.track.getPointAt(this.score);
                effects.showPopup(100, point[0], point[1]);
                sound.onScore();
            }
        }
    }

    private void updateState(float delta) {
        EngineState state = this.manager.getState();

        switch (state) {
         case TitleState:
             if (animateTitle(delta)) {
                 this.manager.setState(EngineState.InitState);
            }
             break;
         case InitState:
             // Leaves InitState only once the rear ball has reached index 0 or more, so the whole
             // chain is on the track.
             if (rollChain(delta, this.balls)) {
                 if (this.balls.getFirst().getIndex() >= 0) {
                     this.manager.setState(EngineState.NormalState);
                 }
             }
             break;
         case NormalState:
        	 this.advanceBalls(delta, 0);
             break;
         case SlowState:
        	 this.advanceBalls(delta, 1);
             break;
        case PauseState:
            break;
        case BackState:
             this.rewindBalls(delta);
            break;
        case OverState:
            if (rollChain(delta, this.balls)) {
                // GameOverState follows only after the rear ball, and with it the whole chain, has
                // rolled past the end.
                if (this.balls.getFirst().getIndex() > this.track.getLength()) {
                    this.manager.setState(EngineState.GameOverState);
                }
            }
            break;
        case SuccessState:
              updateScore( delta);
            break;
        case GameOverState:
             // Runs on every update while in this state.
             this.callback.showGameOver();
            break;
        default:
        	// Catches the states without their own branch, such as FastState and GamePassState,
        	// which move at the normal speed.
        	this.advanceBalls(delta, 0);
            break;
        }
    }


     /**
      * Balls moving on their own timers apart from the chain. They are still in balls, and
      * startFlight() puts them here.
      */
     private LinkedList<Ball> flyingBalls = new LinkedList();
     /**
      * Pending pairs that must close up before a match check runs.
      */
     private LinkedList<BallLink> links = new LinkedList();

     /**
      * Returns true when the chain's rear ball is flying, or when a flying ball's move brought the
      * rear ball along. update() then delays the next push and skips this frame's state update.
      * The links phase pulls each link target back 12 indices per tick. Once a link closes, it
      * checks for a match and may launch the rear of that run as a new flying ball. Resolved links
      * are then pruned.
      */
     public boolean updateFlyingBalls(float delta) 
     {
    	 boolean shouldUpdate = false;
    	 int q = 0;

    	 for( q = 0; q < this.flyingBalls.size(); q++)
      	 {
    		 Ball node = this.flyingBalls.get( q);
      		 // removeMatchedBalls drops a removed ball from both lists, so balls is not empty
      		 // while flyingBalls is not.
      		 if( node.equals( this.balls.getFirst()))
      		 {
      			shouldUpdate = true;
      		 }
      	}
    	 
         Ball node;
         for ( q = 0; q < this.flyingBalls.size(); q++) {
             node =  this.flyingBalls.get( q);
             int dir = node.getMoveDistance();
             boolean due = node.advance(delta, dir);

             if (due) 
             {   
            	 // Each due step moves the ball by its move distance, and pullBackward then closes
            	 // the gaps around it.
            	 dir = this.moveBall(node, dir,this.balls);
            	 Ball moved = this.pullBackward(node,dir,this.balls);
                  if( moved != null && moved.equals( this.balls.getFirst()))
                  {
                	  shouldUpdate = true;
                  }
             } 

             if (node.isFinished()) {
            	 this.flyingBalls.remove(node);
                 this.resetDelay();
                    // The break avoids continuing the index loop over a list that was just
                    // shortened. Any remaining flying balls move on the next frame.
                    break;
             }
    		
         }
         
        BallLink link = null;
         for( int i = 0; i < this.links.size(); i++)
        {
        	 link = this.links.get( i);
        	 if(link.target.advance( delta, -12))
        	 {
        		 // The target moves at most up to the ball in front of it. pullBackward then
        		 // settles its neighbours by the amount actually moved.
        		 int dir = this.clampShift(link.target, -12,this.balls);
        		 this.pullBackward(link.target,dir,this.balls);
        		 
        		 // isFirstInRun is true once the target is the head ball, is missing from balls,
        		 // or is contiguous with the ball before it. In other words, the gap has closed.
        		 if (link.isFirstInRun()) 
                 {
                     link.needsUpdate = false;
                     Ball chainStart = findChainStart(link.target);

                     if( this.tryRemoveGroup(link.target, link.slot, false))
                     {
                    	 sound.onHit();
                    	 // A successful removal may have taken the run's rear ball away. It is
                    	 // then cleared so it is not launched.
                    	 if (this.balls.indexOf(chainStart) == -1) {
                             chainStart = null;
                         }
                     }
                     else 
                     {
                         sound.onMiss();
                     }
                      
                     if( chainStart != null)
                     {
                    	 // Only links whose ends started more than 48 indices apart launch the
                    	 // rear of the run as a flying ball.
                    	 if( link.isFar())
                    		{
                            	 flyingBalls.add(chainStart);
                            	 chainStart.startFlight();
                    		}
                     }
                 }
        		 
        	 }
        }
        
         if (!this.links.isEmpty()) {
             // Drop the links that have been handled
             Iterator<BallLink> it = this.links.iterator();
             while (it.hasNext()) {
                 link = it.next();
                 if (!link.needsUpdate) {
                     it.remove();
                 }
             }
         }
        return shouldUpdate;
    }

   
     /**
      * Returns the shift actually applied. That is 0 if the ball is missing or already touches the
      * ball before it, the full shift if the ball is the head ball or the gap covers it, and
      * otherwise the gap. For example, shift -12 with a gap of 5 moves the ball -5 and returns 5;
      * pullBackward only uses the magnitude.
      */
     private int clampShift(Ball ball, int shift,LinkedList<Ball> chain) {
         int idx = chain.indexOf(ball);

         if (idx < 0) {
             shift = 0;
         } else if (idx == 0) {
             ball.shift(shift);
         } else {
             Ball prevBall = chain.get( idx - 1);
             int gap = ball.gapTo(prevBall);
             if (gap <= 0) {
                 shift = 0;
             } else {
                 int absShift = Math.abs(shift);
                 if (gap >= absShift) {
                     ball.shift(shift);
                 } else {
                     ball.shift(-1 * gap);
                     shift = gap;
                 }
             }
         }
         return shift;
     }

     private int moveBall(Ball node, int dir,LinkedList<Ball> chain) {
         node.shift(dir);
         return dir;
     }

    
    /**
     * Removes every ball the frog reports as aimed at. Going through removeMatchedBalls means the
     * props, sounds and effects apply as for a match.
     */
    public void removeOverlapping() {
        LinkedList<Ball> group = new LinkedList<Ball>();
        for( int q = 0; q < this.balls.size(); q++) 
        {
        	Ball ball = this.balls.get(q);
        	if( this.frog.isAimedAt( ball))
        	{
        		group.add(ball);
        	}
        }
        this.removeMatchedBalls(group, true,0);
    }



    /**
     * Returns true when the frog's shot was consumed, either by the chain or by claiming a free
     * bonus target on sprite layer 1. Each sprite in that layer is cast to Target, so the layer
     * must hold only Targets.
     */
    public boolean tryFireAtTarget(float delta)
    {
    	Ball ball = this.frog.getFlyingBall();

        if (ball != null && this.handleShotBall( ball) != null) 
        {
      	   return true;
        }

        Target target = null;
        Iterator<PoolableSprite> targets = SpriteLayer.getLayer(1).getSprites().iterator();
        while (targets.hasNext())
        {
    		target =(Target)(targets.next());
    		
    		if(ball != null) 
    		{
    			if (!target.isTaken() && ball.overlapsShape(target.getShape())) 
        		{
    				// A claimed target flies to the frog over 2 s and is marked taken, so it
    				// cannot be claimed twice.
    				SpriteLayer.getLayer(1).animateTo(target, this.frog.getPosX(), this.frog.getPosY(), 2.0f);
    				effects.showBonus(100, this.frog.getPosX(), this.frog.getPosY());
        	    	target.setTaken(true);
        	    	sound.onBonus(); 
        	    	return true;
        		}	
            	}
        
        }
        
       return false;
    }

    
    public void update(float delta)  {
       
    	if( this.manager.isPlaying()) 
    	{
    		// Tweens and physics step before the chain logic, so insertions and prop callbacks
    		// from this frame are already applied.
    		this.tweenManager.update(delta);
    		this.physics.step( delta);
    		progressQueue();
    		boolean resetDelay = updateFlyingBalls(delta);
    		if(resetDelay )
    		{
    			// A negative timer adds 0.2 s before the next push in advanceBalls().
    			this.moveTimer = -0.2f;	
    		}
    		if ( !this.balls.isEmpty() && !resetDelay) 
    		{
    			this.updateState(delta);
    			// Keeps score equal to the front ball's index during play. hasPassedEnd() reads
    			// it, and updateScore() later counts on from it.
    			score = this.balls.getLast().getIndex();
    		}   
        } 
    	else 
        {
        	// Outside play, only state-driven motion runs, such as the title, over and success
        	// animations.
        	this.updateState(delta);
        }
    }
    
    /**
     * Each prop type is checked separately. Because the state-changing props call setState in list
     * order, the last such ball in the group decides the state: a BackProp ball followed by a
     * SlowProp ball ends in SlowState.
     */
    private void applyProps(LinkedList<Ball> group) 
    {
    	Ball ball = null;
    	for( int q = 0; q < group.size(); q++)
    	{
    		ball = group.get(q);
    		if (ball.getPropType() == Ball.PROP_TYPE.BackProp) {
                this.manager.setState(EngineState.BackState);
                this.effects.showProp(EngineState.BackState, ball);
                sound.onBackProp();
            }
            if (ball.getPropType() == Ball.PROP_TYPE.PauseProp) {
                this.manager.setState(EngineState.PauseState);
                this.effects.showProp(EngineState.PauseState, ball);
                sound.onPauseProp();
            }
            if (ball.getPropType() == Ball.PROP_TYPE.SlowProp) {
                this.manager.setState(EngineState.SlowState);
                this.effects.showProp(EngineState.SlowState, ball);
                sound.onSlowProp();
            } 
            
            if( ball.getPropType() == Ball.PROP_TYPE.ArrowProp)
            {
            	this.frog.activateArrow();
            }
            
            if( ball.getPropType() == Ball.PROP_TYPE.ClearAllColorProp)
            {
            	this.frog.activateLightBall();
            }
            
            if( ball.getPropType() == Ball.PROP_TYPE.AimProp)
            {
            	this.frog.startFlash();
            }
            
            if( ball.getPropType() == Ball.PROP_TYPE.LightBombProp)
            {
            	this.frog.activateFire();
            }
    	}
        
    }

   
    public boolean tryRemoveGroup(Ball ball, int slot, boolean first) {
        LinkedList<Ball> group = this.findSameColorRun(ball);

        boolean removed = false;

        // Three or more balls are removed, with slot passed as the chain level. A run of two only
        // shows the combo effect and can trigger a full relink when first is true.
        if (group.size() > 2) {
            this.sound.onScore();
            
            this.removeMatchedBalls(group, false, slot);
            removed = true;
        } else {
            this.effects.showCombo(slot);
            if (first) {
                this.linkAdjacent(null, null, 0);
            }
        }

        return removed;
    }

    /**
     * Builds the run containing ball by scanning forward and then backward from it. Special balls
     * match any colour, and after a special ball the required colour switches to the next ball's
     * colour. Each scan stops at a colour mismatch, a break in contiguity or a non-matchable ball.
     * For example, colours R, R, W, R, B with ball at position 1 gives W and R forward and R
     * backward, four balls in all.
     */
    private LinkedList<Ball> findSameColorRun(Ball ball)
    {
    	LinkedList<Ball> group = new LinkedList<Ball>();
        group.add(ball);

        
        int baseColor = -1;
        int index = -1;
        int ballColor = -1;

        Ball otherBall = null;
        Ball lastBall = null;
        
        // A special starting ball has no colour of its own, so the first neighbour in each
        // direction sets it.
        ballColor = (!ball.isSpecial()) ? ball.getColorIndex() : -1;
        // 从球向后遍历，收集相邻且颜色相同的球
        boolean found = false;
        for (int q = 0; q < this.balls.size(); q++) {
        	otherBall = this.balls.get( q);
            if (otherBall.equals(ball)) {
                found = true;
            } else if (found) {
                if (lastBall.isSpecial()) {
                    ballColor = otherBall.getColorIndex();
                }

                boolean sameColor = otherBall.getColorIndex() == ballColor || otherBall.isSpecial();

                // 检查以下几点：此球是否为必需的相同颜色和/或游程长度
                if (!sameColor || !otherBall.isContiguousWith(lastBall) || !otherBall.isMatchable()) {
                    break;
                }

                group.add(otherBall);
            }
            lastBall = otherBall;
         }

      
        baseColor = -1;

        if (!ball.isSpecial()) {
            baseColor = ball.getColorIndex();
        }

        index = this.balls.size() - 1;

        lastBall = null;

        found = false;
        for (int j = index; j >= 0; j--) {
            otherBall = this.balls.get(j);

            if (otherBall == ball) {
                found = true;
            } else if (found) {
                if (lastBall.isSpecial()) {
                    baseColor = otherBall.getColorIndex();
                }

                boolean sameColor = otherBall.getColorIndex() == baseColor || otherBall.isSpecial();

                // 检查以下几点：此球是否为必需的相同颜色和/或游程长度
                if (!sameColor || !otherBall.isContiguousWith(lastBall) || !otherBall.isMatchable()) {
                    break;
                }

                group.add(otherBall);
            }
            lastBall = otherBall;
         }
        
        return group;
    }

    private Ball insertBall(int position, Ball ball, int slot, Ball neighbor, boolean before, float[] point) {
    	
    	// Lets the shot bounce off the track if its last move crossed the track between two
    	// neighbouring balls.
    	this.tryFillGap( ball);
    	
    	ball.setEngine(this);
    	
        // 球相对插入点的角度
        double dx = ball.getX() - point[0];
        // atan2 gives the shot's direction from the insertion point in radians, which the cos and
        // sin calls below use.
        double degrees = Math.atan2(ball.getY() - point[1], dx);
  
        // The insertion index is moved back 4 while rewinding and forward 1 at normal speed. Other
        // states leave it unchanged.
        if (this.manager.getState() == EngineState.BackState) {
            slot -= 4;
        } else if (this.manager.getState() == EngineState.NormalState) {
            slot += 1;
        }

        ball.shift(slot);
        this.balls.add(position, ball);
        // Fire stays off until notifyFrogUpdate() turns it back on.
        this.frog.disableFire();
        this.placeOnTrack(ball);

        // The on-track position is read after placeOnTrack, so the tween below slides the ball
        // onto its chain spot with tween type 4 over 1/6 s.
        float startX = ball.getX();
        float startY = ball.getY();
        float startRotation = ball.getAngle();
        ball.stopMotion();
        double endRotation = startRotation + 45.0;

        // 以缓动动画滑入轨道位置
        Tween.to(ball, 4, 0.16666667f)
            .target(startX, startY, startRotation)
            .ease(Quad.IN)
            .setCallback(new BallTweenCallback())
            .setUserData(this)
            .start(this.tweenManager);

        sound.onMiss();

        // A point one SPACING from the insertion point along the incoming direction, with a
        // rotation 45 more than the starting angle, is handed to setPath.
        float x = (float) (point[0] + Ball.SPACING * Math.cos(degrees));
        float y = (float) (Math.sin(degrees) * Ball.SPACING + point[1]);

        this.pathData[0] = x;
        this.pathData[1] = y;
        this.pathData[2] = (float) endRotation;
        ball.setPath(this.pathData);
        
        return ball;
    }
    
   
    /**
     * A pair of balls waiting to close together. slot carries the combo level. needsUpdate goes
     * false once the pair is resolved, which lets updateFlyingBalls prune it. far is fixed at
     * construction: ends 60 indices apart are far, ends 40 apart are not.
     */
    private class BallLink {
        Ball target;
        Ball anchor;
        int slot = 0;
        boolean needsUpdate = true;
        private boolean far = false;

        public BallLink(Ball anchor, Ball target, int slot) {
            this.anchor = anchor;
            this.target = target;
            this.slot = slot;

            if (Math.abs(this.anchor.getIndex() - this.target.getIndex()) > 48) {
                this.far = true;
            }
        }

        public boolean isFar() {
            return this.far;
        }

        public boolean isFirstInRun() {
            int p = RollEngine.this.balls.indexOf(target);
            if (p <= 0) {
                return true;
            }
            Ball nb = RollEngine.this.balls.get( p - 1);
            return nb.isContiguousWith(target);
        }
    }

    /**
     * If a link already shares either ball, that link is retargeted and reactivated instead of
     * adding a duplicate. It keeps its original slot and far flag.
     */
    private void addLink(Ball anchor, Ball target, int slot)
    {
    	BallLink link = null;
        // Reuse an existing link that shares either end.
        for (int j = 0; j < this.links.size(); j++) {
        	link = this.links.get(j);

            if (link.target == target || link.anchor == anchor) {
                link.target = target;
                link.anchor = anchor;
                link.needsUpdate = true;
                return;
            }
        }
       this.links.add(new BallLink(anchor, target, slot));
    }

    
    public void linkAdjacent(Ball start, Ball end, int slot) {
        // Incremented before use, so a relink triggered by the removal effect (combo) or by
        // tryRemoveGroup (0) starts one level higher.
        slot += 1;
       if (start == null || end == null) {
            // Link every pair of touching neighbours that can match.
            Ball prevBall = null;
            for (int j = 0; j < this.balls.size(); j++) 
            {
            	Ball nextBall = this.balls.get( j);
                if (prevBall != null && nextBall.isNeighborOf(prevBall)) {

                    // A special ball on either side makes the pair linkable whatever the colours.
                    if (nextBall.getColorIndex() == prevBall.getColorIndex() || nextBall.isSpecial() || prevBall.isSpecial()) {
                        addLink(prevBall, nextBall, slot);
                    }
                }
                prevBall = nextBall;
            }
            return;
        }

        if (start.getColorIndex() == end.getColorIndex() && end != null) {
            addLink(start, end, slot);
        }
    }

    /**
     * The 0.01001 margin keeps rounding noise from counting as too close: a distance of SPACING -
     * 0.005 is not below the limit.
     */
    private boolean isBelowLimit(float distance) {
        // Buffering for floating point accuracy
        return distance + 0.01001 < Ball.SPACING;
    }

    private boolean isAboveLimit(float distance) {
        // Buffering for floating point accuracy
        return distance - 0.01001 > Ball.SPACING;
    }

  
    
    /**
     * Pushes the ball after the given one forward one index at a time while it is contiguous but
     * closer than SPACING. The loop stops after at most three steps. pushChain then shifts that
     * ball again by the number of steps taken and carries the push down the chain.
     */
    public void pushNeighbor(Ball ball) {
        int p = this.balls.indexOf(ball) + 1;
        if (p < 0 || p >= this.balls.size()) {
            return;
        }

        Ball nb = this.balls.get(p);
       
        int j = 0;

        float dist = ball.distanceToBall(nb);

        // 后一个球离得太近时，最多把它向前推三步，再推动整条链
        if (nb.isContiguousWith(ball)) {
          while (this.isBelowLimit(dist)) {
        	  nb.shift(1);
        	  this.placeOnTrack(nb);
        	  dist = ball.distanceToBall(nb);
        	
        	  if (nb.isContiguousWith(ball) != true || ++j > 2)
        	  {
        		  break;
        	  }
          }
      

          if( j != 0)
          {
        	  this.pushChain(nb, j, this.balls);
          }
   
        }
    }

    /**
     * The counterpart of disableFire() in insertBall.
     */
    public void notifyFrogUpdate() {
        this.frog.enableFire();
    }

   

    public void reset() {
        // Tweens are killed before the balls return to their pools, so no running tween keeps
        // driving a pooled ball.
        this.tweenManager.killAll();
        this.releaseAllBalls();
        this.track.reset();
    }

    /**
     * Only balls goes back to the pools. flyingBalls and links are simply emptied, since flying
     * balls are also held in balls.
     */
    public void releaseAllBalls() {
    	for( int q = 0; q < this.balls.size(); q++)
    	{
    		Ball ball = this.balls.get( q);
    		ballPools[ball.getColorIndex()].free(ball);
    	}
        this.balls.clear();
        this.flyingBalls.clear();
        this.links.clear();
    }

    /**
     * Meant to be called for each layer and each colour. Layer 1 draws what lies in the track's
     * zone and layer 2 the rest. Outside the title, only balls of colour drawType that are not
     * past the track end are drawn.
     */
    public void draw(SpriteBatch batch, int drawLayer, int drawType, float delta) {
    	if (this.manager.getState() == EngineState.TitleState) 
    	{
    		for ( int i = 0; i < sprites.length; i++) 
    		{
    			if (drawLayer == 1 && track.isInZone(spritePos[i])) 
            	{
            		sprites[i].draw(	batch);
            	}
    			else if (drawLayer == 2 && !track.isInZone(spritePos[i]))
    			{
    				sprites[i].draw(	batch);
    			}
            }
    	} 
    	else 
        {
    		Ball ball = null;
    		for( int q = 0; q < this.balls.size(); q++)
    		{
    			ball = this.balls.get( q);
    			if( ball.isPastEnd( this.track.getLength())) continue;
    			if( ball.getColorIndex() == drawType)
    			{
    				if (drawLayer == 1 && track.isInZone(ball.getIndex())) 
                    {
                		ball.render(batch, delta);		
                    }
    				else if (drawLayer == 2 && !track.isInZone(ball.getIndex()))
    				{
    					ball.render(batch, delta);
    				}
    			}
    		}
        }
    }



    public LevelProgress getProgress() {
        return progress;
    }

    public boolean isLevelCleared() {
        return progress.isDone() && (getBallCount() == 0);
    }

    public int getBallCount() {
         return this.balls.size();
     }

    public void placeBall(Ball ball) {
        this.placeOnTrack(ball);
    }

    /**
     * An out-of-range index gives 0, which looks the same as colour 0.
     */
    public int getBallTypeAt(int index) {
         if (index >= 0 && index < getBallCount()) {
             return this.balls.get( index).getColorIndex();
         }
         return 0;
     }

    
   public boolean containsType(int type) {
        boolean result = false;
        for (int q = 0; q < this.balls.size(); q++) {
            if (this.balls.get( q).getColorIndex() == type) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void applySlowProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.SlowProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    @Override
    public void applyPauseProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.PauseProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    @Override
    public void applyBackProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.BackProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    @Override
    public void applyClearColorProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.ClearAllColorProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    @Override
    public void applyRefreshProp(int duration, int id) {
        frog.activateUniversal();
    }

    @Override
    public void applyAimProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.AimProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    @Override
    public void applyArrowProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.ArrowProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    @Override
    public void applyLightBombProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.LightBombProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    public void restartLevel() {
        this.releaseAllBalls();
        // Zeroing the count first lets spawnInitialBalls() set it to the fresh starting count.
        // titleOffset is reset so the title run starts again from the beginning of the track.
        this.progress.setCount(0);
        this.spawnInitialBalls();
        this.frog.enableFire();
        this.titleOffset = 0;
    }

    @Override
    public void applyBombProp(int duration, int id) {
        int n = balls.size();
        if (n <= 0) return;
        Ball b = balls.get(picker.nextInt(n));
        if (b.activateProp(Ball.PROP_TYPE.BombProp, false, id)) {
            effects.showBallEffect(b);
        }
    }

    /**
     * The overlapping balls are gathered first so removal does not disturb the index scan. Unlike
     * removeMatchedBalls, this only takes them out of balls, with no props, effects or pool
     * return.
     */
    public void removeOverlappingBalls(Ball b) {
        LinkedList<Ball> overlapping = new LinkedList<>();
        for (int i = 0; i < balls.size(); i++) {
            if (balls.get(i).overlaps(b)) {
                overlapping.add(balls.get(i));
            }
        }
        for (int i = 0; i < overlapping.size(); i++) {
            balls.remove(overlapping.get(i));
        }
    }

    
    /**
     * Read and set through EngineManager. updateState() dispatches on it, and the apply*Prop
     * callbacks and applyProps() switch it.
     */
    public static enum EngineState {
        TitleState, InitState, NormalState, SlowState, FastState, PauseState, BackState, OverState, SuccessState, GameOverState, GamePassState
    }

    
}
