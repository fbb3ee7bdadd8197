/*
 * Keeps a 4x4 board of tile levels, a score and a one-step undo snapshot, and applies
 * slide-and-merge moves to the board. InitGame clears the board, places one tile and takes a
 * snapshot. Each Move takes a snapshot, slides tiles toward one edge, merges equal neighbours, and
 * then adds a random tile through NextNumber if the game is still running. A full board with no
 * merge left sets GS_GameOver, and a merge that reaches level 10 sets GS_WinGame.
 */
package ip.app.game2048.Framework;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Game{
	/**
	 * Each cell is V_Empty or a tile level; each merge raises a level by one, up to 10.
	 */
	public int[][] gameTable;
	/**
	 * Move may replace this array with a new one, so an outside reference to it can go stale.
	 */
	public int[][] gameHistoryTable;
	public long score;
	public int GameStatus;
	/**
	 * InitGame leaves this unchanged, so it carries over from one game to the next.
	 */
	public long bestScore;
	
	public Game(){
		gameTable=new int[4][4];	
		gameHistoryTable=new int[4][4];
		InitGame();
	}
	
	public void InitGame() {
		score=0;
		GameStatus=Constant.GS_Running;
		for(int i=0;i<4;i++) {
			for(int j=0;j<4;j++) {
				this.gameTable[i][j]=Constant.V_Empty;
			}
		}
		NextNumber();
		SaveHistory();
	}
	public void NextNumber() {
		int emptyCount=0;
		List<Integer> list = new ArrayList<Integer>();
		Calendar cal;
		Random rand;
		for(int i=0;i<4;i++) {
			for(int j=0;j<4;j++) {
				if(gameTable[i][j]==Constant.V_Empty) {
					emptyCount++;
					// Cells are encoded as i*10+j. For example, row 2, column 3 becomes 23, which
					// decodes below as (23/10)%10=2 and 23%10=3.
					list.add(i*10+j);
				}
			}
		}
		if(emptyCount==0) {
			if(IsGameOver()) {
				this.GameStatus=Constant.GS_GameOver;
			}
		} else {
			cal = Calendar.getInstance();
			rand = new Random(cal.getTimeInMillis());
			int n = rand.nextInt(emptyCount); 
            n = list.get(n);
            int i=(n/10)%10;
            int j=n%10;
            int tempn=rand.nextInt(10);
            // tempn is 0..9, so 6..9 (four in ten) places level 1 and 0..5 (six in ten) places
            // level 0.
            if(tempn>5)
            	this.gameTable[i][j]=1;
            else
            	this.gameTable[i][j]=0;
            // Filling the last empty cell leaves the board full, so only then is game over checked
            // here.
            if(emptyCount==1) {
            	if(IsGameOver()) {
            		this.GameStatus=Constant.GS_GameOver;
            	}
            }
		}
	}
	
	/**
	 * Returns false at the first empty cell or equal neighbour pair found. The nested loops check
	 * the top-left 3x3 cells against their right and lower neighbours, and the last loop checks
	 * row 3 and column 3, so all 24 neighbour pairs are compared.
	 */
	public boolean IsGameOver() {
		for(int i=0;i<3;i++) {
			for(int j=0;j<3;j++) {
				if(gameTable[i][j]==Constant.V_Empty || gameTable[i+1][j]==Constant.V_Empty)
					return false;
				if(gameTable[i][j]==gameTable[i][j+1] || gameTable[i][j]==gameTable[i+1][j])
					return false;
			}
		}
		for(int j=0;j<3;j++) {
			if(gameTable[3][j]==Constant.V_Empty || gameTable[3][j]==gameTable[3][j+1])
				return false;
			if(gameTable[j][3]==Constant.V_Empty || gameTable[j][3]==gameTable[j+1][3])
				return false;
		}	
		return true;
	}
	/**
	 * Restores only the board; score, bestScore and GameStatus are left unchanged.
	 */
	public void LoadHistory() {
		for(int i=0;i<4;i++) {
			for(int j=0;j<4;j++) {
				gameTable[i][j]=gameHistoryTable[i][j];
			}
		}		
	}
	
	public void SaveHistory() {
		for(int i=0;i<4;i++) {
			for(int j=0;j<4;j++) {
				gameHistoryTable[i][j]=gameTable[i][j];
			}
		}
		
	}
	/**
	 * Adds 50 for each merge and raises bestScore whenever score passes it.
	 */
	public void UpdateScore(int level) {
		this.score+=50;
		if(this.bestScore<this.score) {
			this.bestScore=this.score;
		}
	}
	public void Move(int direction) {
		// For each column (up/down) or row (left/right), this holds the index of the last cell
		// filled by a merge during this move. A tile can only merge into a cell past that index,
		// so a merged tile cannot merge again in the same move.
		int[] MergeBefore=new int[4];
		boolean bMoved=false;
		// Snapshot first, so LoadHistory restores the board from just before this move. A move
		// that changes nothing keeps the earlier snapshot.
		int[][] previousHistory=gameHistoryTable;
		// A fresh array is needed because previousHistory still points to the old one, and copying
		// into it would destroy the snapshot that is restored when nothing moves.
		gameHistoryTable=new int[4][4];
		SaveHistory();
		switch(direction) {
		case Constant.Dir_Up:
			//init Merge Before Array
			for(int i=0;i<4;i++)
				MergeBefore[i]=Constant.V_Empty;
			// Rows are processed from the top down, and each tile bubbles upward through k. For
			// example, the column 0,0,0,empty first merges rows 0 and 1 into 1 (MergeBefore=0),
			// and then the third 0 slides to row 1 and stops next to the 1, giving
			// 1,0,empty,empty.
			for(int i=1;i<4;i++) {
				for(int j=0;j<4;j++) {
					for(int k=i;k>0;k--) {
						if(gameTable[k][j]!=Constant.V_Empty) {
							if(gameTable[k-1][j]==Constant.V_Empty) {//move previous
								gameTable[k-1][j]=gameTable[k][j];
								gameTable[k][j]=Constant.V_Empty;
								bMoved=true;
							}else if(gameTable[k-1][j]==gameTable[k][j] && k-1>MergeBefore[j]) {//merge previous
								if(gameTable[k-1][j]<10)
									gameTable[k-1][j]=gameTable[k-1][j]+1;
								if(gameTable[k-1][j]==10)
									this.GameStatus=Constant.GS_WinGame;
								gameTable[k][j]=Constant.V_Empty;//erase original one
								UpdateScore(gameTable[k-1][j]);
								bMoved=true;
								MergeBefore[j]=k-1;
							}
						}
					}
				}
			}
			break;
		case Constant.Dir_Left:
			//init Merge Before Array
			for(int i=0;i<4;i++)
				MergeBefore[i]=Constant.V_Empty;
			for(int j=1;j<4;j++) {
				for(int i=0;i<4;i++) {
					for(int k=j;k>0;k--) {
						if(gameTable[i][k]!=Constant.V_Empty) {
							if(gameTable[i][k-1]==Constant.V_Empty) {
								gameTable[i][k-1]=gameTable[i][k];
								gameTable[i][k]=Constant.V_Empty;
								bMoved=true;
							}else if(gameTable[i][k-1]==gameTable[i][k] && k-1>MergeBefore[i]) {
								if(gameTable[i][k-1]<10)
									gameTable[i][k-1]=gameTable[i][k-1]+1;
								if(gameTable[i][k-1]==10)
									this.GameStatus=Constant.GS_WinGame;
								gameTable[i][k]=Constant.V_Empty;
								UpdateScore(gameTable[i][k-1]);
								bMoved=true;
								MergeBefore[i]=k-1;
							}
						}
					}
				}
			}
			break;
		case Constant.Dir_Down:
			//init Merge Before Array
			for(int i=0;i<4;i++)
				MergeBefore[i]=4;
			for(int i=2;i>=0;i--) {
				for(int j=0;j<4;j++) {
					for(int k=i;k<3;k++) {
						if(gameTable[k][j]!=Constant.V_Empty) {
							if(gameTable[k+1][j]==Constant.V_Empty) {	
								gameTable[k+1][j]=gameTable[k][j];
								gameTable[k][j]=Constant.V_Empty;
								bMoved=true;
							}else if(gameTable[k+1][j]==gameTable[k][j] && k+1<MergeBefore[j]) {
								if(gameTable[k+1][j]<10)
									gameTable[k+1][j]=gameTable[k+1][j]+1;
								if(gameTable[k+1][j]==10)
									this.GameStatus=Constant.GS_WinGame;
								bMoved=true;
								gameTable[k][j]=Constant.V_Empty;
								UpdateScore(gameTable[k+1][j]);
								MergeBefore[j]=k+1;
							}
						}						
					}
				}
			}
			break;
		case Constant.Dir_Right:
			//init Merge Before Array
			for(int i=0;i<4;i++)
				MergeBefore[i]=4;
			for(int j=2;j>=0;j--) {
				for(int i=0;i<4;i++) {
					for(int k=j;k<3;k++) {
						if(gameTable[i][k]!=Constant.V_Empty) {
							if(gameTable[i][k+1]==Constant.V_Empty) {
								gameTable[i][k+1]=gameTable[i][k];
								gameTable[i][k]=Constant.V_Empty;
								bMoved=true;
							}else if(gameTable[i][k+1]==gameTable[i][k] && k+1<MergeBefore[i]) {
								if(gameTable[i][k+1]<10)
									gameTable[i][k+1]=gameTable[i][k+1]+1;
								if(gameTable[i][k+1]==10)
									this.GameStatus=Constant.GS_WinGame;
								bMoved=true;
								gameTable[i][k]=Constant.V_Empty;
								UpdateScore(gameTable[i][k+1]);
								MergeBefore[i]=k+1;
							}
						}
					}
				}
			}
			break;
		}
		if(!bMoved)
			gameHistoryTable=previousHistory;
		// A move that sets GS_WinGame, or any move made outside GS_Running, adds no new tile.
		if(bMoved && this.GameStatus==Constant.GS_Running)
			NextNumber();
	}	
}
