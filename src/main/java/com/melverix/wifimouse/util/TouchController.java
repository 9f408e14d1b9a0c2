/*
 * Turns touch events on a view into remote mouse commands sent through RemoteController. One
 * finger moves the cursor and a quick tap clicks. Two fingers scroll, with a fling after a fast
 * release, or right-click on a short still tap. Three fingers drag and four fingers slide. onTouch
 * is a state machine keyed on gestureState and the pointer count: ACTION_DOWN resets it and stops
 * any fling, ACTION_MOVE picks a branch, and ACTION_UP sends the closing command and clears the
 * stored positions. Each move is measured against finger positions kept in fields between events,
 * and setController must be called before any event arrives because every branch uses the
 * controller.
 */
package com.melverix.wifimouse.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchController implements View.OnTouchListener {
	private RemoteController controller;

	private int width, height;
	private int mode = -1;
	private long eventTime, upTime;
	/**
	 * A value of 1 multiplies every two-finger scroll speed by 4 and turns a tap into a separate
	 * press and release instead of a click; any other value keeps the plain behaviour.
	 */
	private int speedMode = 0;

	private ImageView[] indicatorViews;

	float downX = 0, downY = 0;
	public float lastX = 0, lastY = 0;
	public float pressX = 0, pressY = 0;
	public float secondX = -1, secondY = -1;
	public float thirdX = -1, thirdY = -1;
	public float fourthX = -1, fourthY = -1;

	// 0: one finger, 1: two-finger scroll, 2: three-finger drag, 4: four-finger slide
	int gestureState = 0;
	private int swipeDirection = 0;
	/**
	 * Largest movement, in pixels, between the last recorded position and the lift point that
	 * still counts as a tap.
	 */
	public float tapDistance = 1.6f;
	public long pressStartTime = 0;
	public long lastSwipeTime = 0, lastTapTime = 0;

	private int horizontalVelocity = 0, verticalVelocity = 0;

	/**
	 * Momentum threads started after a fast two-finger scroll, kept so that the next ACTION_DOWN
	 * can cancel them.
	 */
	private FlingThread verticalFling = null, horizontalFling = null;

	public void setController(RemoteController controller) {
		this.controller = controller;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setIndicators(ImageView[] indicators) {
		this.indicatorViews = indicators;
	}

	public TouchController(int mode) {
		speedMode = mode;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int pointerCount = event.getPointerCount();
		// More than four fingers are not handled: returning false leaves the event unconsumed.
		if (pointerCount >4) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			eventTime = System.currentTimeMillis();
			downX = event.getX(0);
			downY = event.getY(0);

			pressX = downX;
			pressY = downY;
			pressStartTime = eventTime;

			lastX = downX;
			lastY = downY;

			// A new touch stops any running fling, so old momentum does not keep scrolling under
			// the new gesture.
			if (horizontalFling != null) {
				horizontalFling.cancel();
				horizontalFling = null;
			}
			if (verticalFling != null) {
				verticalFling.cancel();
				verticalFling = null;
			}
			gestureState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A four-finger slide keeps the time of its last slide step, for the 1.2 s check below.
			if(event.getPointerCount() != 4)
				lastSwipeTime = System.currentTimeMillis();
			if(event.getPointerCount() == 4){
				if(gestureState == 4){
					//continue
					downX = event.getX(0);
					downY = event.getY(0);
					// Each offset is the whole-pixel distance one finger, read by pointer index 0
					// to 3, moved since its stored position.
					int offset1 = (int) (downX - lastX);
					int offset2 = (int)(downY - lastY);
					int offset3 = (int)(event.getX(1) - secondX);
					int offset4 = (int)(event.getY(1) - secondY);
					int offset5 = (int)(event.getX(2) - thirdX);
					int offset6 = (int)(event.getY(2) - thirdY);
					int offset7 = (int)(event.getX(3) - fourthX);
					int offset8 = (int)(event.getY(3) - fourthY);
					
					// the finger that moved the most decides the slide
					int offsetX1 = offset1;
					int offsetY1 = offset2;
					if(Math.abs(offset3) + Math.abs(offset4) > Math.abs(offset1) + Math.abs(offset2)){
						offsetX1 = offset3;
						offsetY1 = offset4;
					}
					int offsetX2 = offset5;
					int offsetY2 = offset6;
					if(Math.abs(offset7) + Math.abs(offset8) > Math.abs(offset5) + Math.abs(offset6)){
						offsetX2 = offset7;
						offsetY2 = offset8;
					}
					// The first pair (fingers 0 and 1) and the second pair (fingers 2 and 3) each
					// keep their larger movement, measured as |dx|+|dy|; the larger of the two
					// wins, and a tie goes to the first pair.
					if(Math.abs(offsetX1) + Math.abs(offsetY1) >= Math.abs(offsetX2) + Math.abs(offsetY2)){
						offsetX2 = offsetX1;
						offsetY2 = offsetY1;
					}
					
					boolean scroll = false;
					// A slide counts as horizontal only when its x move beats its y move by more
					// than 10 px. Beyond 40 px it sends 1.2·dx/40 steps, so dx 100 gives 120/40 =
					// 3 and dx 60 gives 1; between 20 and 40 px it sends a single step at most
					// once per 1200 ms.
					if(Math.abs(offsetX2) > Math.abs(offsetY2) + 10){
						//horizontal slide
						if(offsetX2 > 40){
							controller.sendSlideHorizontal(true, (int)(offsetX2 * 1.2) / 40);
							scroll = true;
						}else if(offsetX2 < -40){
							controller.sendSlideHorizontal(false, (int)(-offsetX2 * 1.2) / 40);
							scroll = true;
						}else if(offsetX2 > 20){
							if(System.currentTimeMillis() - lastSwipeTime >= 1200){
								lastSwipeTime = System.currentTimeMillis();
								controller.sendSlideHorizontal(true, 1);
								scroll = true;
							}else {
								scroll = false;
							}
						}else if(offsetX2 < -20){
							if(System.currentTimeMillis() - lastSwipeTime >= 1200){
								lastSwipeTime = System.currentTimeMillis();
								controller.sendSlideHorizontal(false, 1);
								scroll = true;
							}else {
								scroll = false;
							}
						}
					}else {
						scroll = false;
					}
					// The vertical direction is only recorded here: 1 for down and 2 for up when
					// the first finger moved more than 55 px since its stored position. It is sent
					// once, on ACTION_UP.
					if(Math.abs(offsetY1) > Math.abs(offsetX1) + 55){
						if(downY - lastY > 55){
							swipeDirection = 1;
							scroll = true;
						}
						if(downY - lastY < -55){
							swipeDirection = 2;
							scroll = true;
						}
					}
					if(scroll == true){
						lastSwipeTime = System.currentTimeMillis();
					}
				}else {
					//previous not four, non continue
					if(gestureState == 2){
						//send drag end
						controller.endDrag();
					}
					//start a four-finger slide
					controller.sendSlideBeginEnd(true);
					// The move that enters this state only opens the slide; offsets are measured
					// from the next move, against the positions stored just below.
					gestureState = 4;
				}
				// A stored coordinate advances only after the finger moves at least one whole
				// pixel, so sub-pixel motion builds up instead of being dropped by the int cast.
				if((int)(event.getX(0) - lastX) != 0){
					lastX = event.getX(0);
				}
				if((int)(event.getY(0) - lastY) != 0){
					lastY = event.getY(0);
				}
				if((int)(event.getX(1) - secondX) != 0){
					secondX = event.getX(1);
				}
				if((int) (event.getY(1) - secondY) != 0){
					secondY = event.getY(1);
				}
				if((int) (event.getX(2) - thirdX) != 0){
					thirdX = event.getX(2);
				}
				if((int)(event.getY(2) - thirdY) != 0){
					thirdY = event.getY(2);
				}
				if((int)(event.getX(3) - fourthX) != 0){
					fourthX = event.getX(3);
				}
				if((int) (event.getY(3) - fourthY) != 0){
					fourthY = event.getY(3);
				}				
			}
			// While the slide is active every move ends here, so the branches for fewer fingers
			// cannot take over until ACTION_UP.
			if(gestureState == 4){
				break;
			}			
			
			if(event.getPointerCount() == 3){
				if(gestureState == 2){
					//continue, send drag
					controller.dragCursor((int)(event.getX() - lastX), (int)(event.getY() - lastY));
				}else {
					//previous not drag, non continue
					if(gestureState == 4){
						controller.sendSlideBeginEnd(false);
					}
					// The first three-finger move only starts the drag; later moves send the delta
					// of finger 0.
					controller.startDrag();
					gestureState = 2;
				}
				
				if((int)(event.getX() - lastX) != 0){
					lastX = event.getX();
				}
				if((int)(event.getY() - lastY) != 0){
					lastY = event.getY();
				}
				if((int)(event.getX(1) - secondX) != 0){
					secondX = event.getX(1);
				}
				if((int)(event.getY(1) - secondY) != 0){
					secondY = event.getY(1);
				}
			}
			// An active drag ends every move here, like the slide above.
			if (gestureState == 2) {
				break;
			}

			if (event.getPointerCount() == 2) {
				if (gestureState == 1) {
					// continue
				} else {
					if (gestureState == 4) {
						controller.sendSlideBeginEnd(false);
					} else if (gestureState == 2) {
						// send drag end
						controller.endDrag();
					}
				}

				// Entering the scroll state clears the momentum and sends nothing for this move.
				if (gestureState != 1) {
					horizontalVelocity = 0;
					verticalVelocity = 0;
					gestureState = 1;
				} else {
					float offset1 = event.getX(0) - lastX;
					float offset2 = event.getY(0) - lastY;
					float offset3 = event.getX(1) - secondX;
					float offset4 = event.getY(1) - secondY;
					
					if (System.currentTimeMillis() - lastSwipeTime > 25) {
						horizontalVelocity = 0;
						verticalVelocity = 0;
					}
					// A first finger that moved under 2 px on both axes drops the momentum, so
					// pausing before lifting prevents a fling.
					if(Math.abs(offset1) < 2f && Math.abs(offset2) < 2f){
						horizontalVelocity = 0;
						verticalVelocity = 0;
					}
					// Both fingers must move the same way, and the first by more than 3 px. Speed
					// is the sum of both moves divided by 6: moves of -20 and -16 give 36/6 = 6,
					// or 24 in speed mode 1. Only speeds over 10 add to the momentum, here 24/3 =
					// 8 to the left.
					if (offset1 < -3 && offset3 < 0) {
						int speed = (int)Math.abs(offset1) + (int)Math.abs(offset3);
						speed = speed / 6;
						if(speedMode == 1){
							speed *= 4;
						}
						if(speed > 10){
							horizontalVelocity -= (speed / 3);
						}
						controller.scrollHorizontal(false, speed);
					} else if (offset1 > 3 && offset3 > 0) {
						int speed = (int)Math.abs(offset1) + (int)Math.abs(offset3);
						speed = speed / 6;
						if(speedMode == 1){
							speed *= 4;
						}
						if (speed > 10) {
							horizontalVelocity += (speed / 2);
						}
						controller.scrollHorizontal(true, speed);
					}
					
					if(offset2 < -3 && offset4 < 0){
						int speed = (int)Math.abs(offset2) + (int)Math.abs(offset4);
						speed = speed / 6;
						if(speedMode == 1){
							speed *= 4;
						}
						if(speed > 10){
							verticalVelocity -= (speed / 2);
						}
						controller.scrollVertical(false, speed);
					} else if(offset2 > 3 && offset4 > 0){
						int speed = (int)Math.abs(offset2) + (int)Math.abs(offset4);
						speed = speed / 6;
						if(speedMode == 1){
							speed *= 4;
						}
						if(speed > 10){
							verticalVelocity += (speed / 3);
						}
						controller.scrollVertical(true, speed);
					}
				}
				// Baselines move only after a 3 px change, matching the 3 px threshold above, so
				// slow motion accumulates until it triggers a scroll.
				if (Math.abs(event.getX(0) - lastX) >= 3) {
					lastX = event.getX(0);
				}
				if (Math.abs(event.getY(0) - lastY) >= 3) {
					lastY = event.getY(0);
				}
				if (Math.abs(event.getX(1) - secondX) >= 3) {
					secondX = event.getX(1);
				}
				if (Math.abs(event.getY(1) - secondY) >= 3) {
					secondY = event.getY(1);
				}

			}

			
			// Once scrolling has started, a finger left alone on the pad does not move the cursor
			// until the touch ends.
			if(gestureState != 1){
				if(event.getPointerCount() == 1){
					//one finger, mouse moving
					gestureState = 0;
					controller.moveCursor((int) (event.getX() - lastX), (int)(event.getY() - lastY));
					if((int) (event.getX() - lastX) != 0){
						lastX = event.getX();
					}
					if((int) (event.getY() - lastY) != 0){
						lastY = event.getY();
					}
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// ACTION_UP arrives when the last finger lifts, so the closing command depends on the
			// gesture that was active.
			if (gestureState == 4) {
				if (swipeDirection == 1) {
					controller.sendSlideUpDown(false);
				} else if (swipeDirection == 2) {
					controller.sendSlideUpDown(true);
				}
				swipeDirection = 0;
				controller.sendSlideBeginEnd(false);
				lastX = -1;
				lastY = -1;
				secondX = -1;
				secondY = -1;
				thirdX = -1;
				thirdY = -1;
			} else if (gestureState == 2) {
				// send drag finish
				controller.endDrag();
				lastX = -1;
				lastY = -1;
				secondX = -1;
				secondY = -1;
				thirdX = -1;
				thirdY = -1;
			}
			else if (gestureState == 1){
				// two finger scroll
				if (Math.abs(lastX - pressX) + Math.abs(lastY - pressY) < 20f) {
					// two-finger right click
					upTime = System.currentTimeMillis();

					// A two-finger touch whose first finger drifted less than 20 px in total and
					// that lasted under 200 ms is a right click; otherwise enough momentum starts
					// a fling.
					if (upTime - pressStartTime < 200) {
						controller.clickRightButton();
					}
				}else {
					// fling mode
					if(verticalVelocity > 20 || verticalVelocity < -20){
						// Only momentum beyond ±20 starts a fling, with one thread per axis.
						verticalFling = new FlingThread(false, verticalVelocity);
						verticalFling.start();
					}
					if(horizontalVelocity > 20 || horizontalVelocity < -20){
						horizontalFling = new FlingThread(true, horizontalVelocity);
						horizontalFling.start();
					}
				}
				verticalVelocity = 0;
				horizontalVelocity = 0;
				lastX = -1;
				lastY = -1;
				secondX = -1;
				secondY = -1;
			} else {
				// press down no move up
				upTime = System.currentTimeMillis();
				downX = event.getX();
				downY = event.getY();
				// A tap must last under 150 ms and end within tapDistance of the last recorded
				// position.
				if (upTime - pressStartTime < 150) {
					if (Math.abs(downX - lastX) + Math.abs(downY - lastY) < tapDistance) {
						if(speedMode == 1){
							controller.pressLeftButton();
							controller.releaseLeftButton();
						}else {
							controller.clickButton();
						}
					}
				}
				lastX = -1;
				lastY = -1;
				lastTapTime = upTime;
				secondX = -1;
				secondY = -1;
			}
			gestureState = 0;
			
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// The second finger going down during one-finger use enters the scroll state and seeds
			// both fingers' baselines; other pointer-down events fall through the switch.
			if (gestureState == 0) {
				gestureState = 1;
				lastX = event.getX(0);
				lastY = event.getY(0);
				secondX = event.getX(1);
				secondY = event.getY(1);
			}
			break;
		}
		return true;
	};

	public void stopMove() {
		controller.loadSettings();
	}
	
	/**
	 * Replays scroll momentum on its own thread, sending a shrinking step every 45 ms until the
	 * step reaches zero or cancel is called; the loop checks the flag before each step.
	 */
	private class FlingThread extends Thread{
		private int distance;
		private boolean stopped = false;
		private int remaining;
		private boolean horizontal = true;
		
		public FlingThread(boolean isHorizontal, int initialDistance){
			distance = initialDistance;
			// Steps start at a third of the momentum. For 60 they go 20, 17 and 14 while at least
			// 15, then fall by one each time down to 1.
			remaining = Math.abs(distance) / 3;
			horizontal = isHorizontal;
		}
		
		public void cancel(){
			stopped = true;
		}
		
		@Override
		public void run() {
			while(!stopped && remaining > 0){
				if (horizontal == false){
					// The sign of the momentum picks the direction, and the step holds the
					// magnitude.
					controller.scrollVertical(distance > 0, remaining);
				}else {
					controller.scrollHorizontal(distance > 0, remaining);
				}
				if(remaining < 15){
					remaining --;
				}else {
					remaining -= 3;
				}
				try{
					sleep(45);
				}catch(Exception ex){
					;
				}
			}
		}
		
	}
	
}
