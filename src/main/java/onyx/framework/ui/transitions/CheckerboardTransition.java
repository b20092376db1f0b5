/*
 * Reveals the target image cell by cell. Each step marks one random unrevealed grid cell, and
 * paint draws only marked cells from the target, so the transition completes after gridWidth times
 * gridHeight steps.
 */
package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Image;

public class CheckerboardTransition implements ITransition{

	private boolean[][] grid;
	private int gridWidth;
	private int gridHeight;
	private int gridTransition;
	private int delay;
	
	public CheckerboardTransition(){
		this(10, 10, 10);
	}
	
	public CheckerboardTransition(int gridWidth, int gridHeight, int delay){
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.delay = delay;
	}
	
	@Override
	public int getTransitionDelay() {
		return delay;
	}

	@Override
	public void initialize() {
		grid = new boolean[gridWidth][gridHeight];
		gridTransition = 0;
	}

	@Override
	public void performTransitionStep() {
		boolean notFound = true;
		while(notFound){
			// Math.random() is below 1, so indices stay inside the grid; the draws repeat until an
			// unmarked cell turns up, which takes more tries as the grid fills.
			int cX = (int)(gridWidth * Math.random());
			int cY = (int)(gridHeight * Math.random());
			if(!grid[cX][cY]){
				notFound = false;
				grid[cX][cY] = true;
				gridTransition++;
			}
		}
	}

	@Override
	public boolean isComplete() {
		if(gridTransition >= (gridWidth * gridHeight)){
			return true;
		}
		return false;
	}

	@Override
	public void paint(Graphics g, int width, int height, Image fromImage, Image toImage) {
		double  w = (double)width / (double)gridWidth;
		double h = (double)height / (double)gridHeight;
		
		for(int x = 0; x < gridWidth; x++){
			for(int y = 0; y < gridHeight; y++){
				if(grid[x][y]){
					//paint image cell
					int dx1 = (int)(x * w);
					int dx2 = (int)((x + 1)* w);
					int dy1 = (int)(y * h);
					int dy2 = (int)((y + 1)* h);
					g.drawImage(toImage, dx1, dy1, dx2, dy2, dx1, dy1, dx2, dy2, null);
				}
			}
		}
	}
}
