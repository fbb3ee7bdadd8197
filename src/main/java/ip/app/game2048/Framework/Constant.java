/*
 * Shared integer codes, save-key strings and layout numbers for the game; Game in this package
 * uses the direction codes, the GS_ status codes and V_Empty.
 */
package ip.app.game2048.Framework;

public class Constant{
	//direction
	public static final int Dir_Up=0;
	public static final int Dir_Left=1;
	public static final int Dir_Down=2;
	public static final int Dir_Right=3;
	//gameStatus
	public static final int GS_Running=0;
	public static final int GS_GameOver=1;
	public static final int GS_PauseGame=2;
	public static final int GS_NewGame=3;
	public static final int GS_WinGame=4;
	public static final int BS_Active=1;
	public static final int BS_InActive=0;
	//save keys
	public static final String SaveFile="SaveFile";
	public static final String SV_BESTSCORE="SV_BESTSCORE";
	public static final String SV_Score="SV_Score";
	public static final String SV_GameStatus="SV_GameStatus";
	public static final String SV_Recover="SV_Recover";
	//double tap
	public static final int DOUBLE_TAP_TIMEOUT=200;	
	//Value
	public static final int V_Empty=-1;	
	//Paint
	public static final float ORI_ScorePosX=35.0f;
	public static final float ORI_ScorePosY=35.0f;
	public static final float ORI_BestScorePosX=240.0f;
	public static final float ORI_ButtonFontSize=20.0f;
	public static final float ORI_ButtonWidth=120.0f;
	public static final float ORI_ButtonHeight=40.0f;
	public static final float ORI_FinalScoreX=62.0f;
	public static final float ORI_FinalScoreY=350.0f;
	//Element Position
	public static final float ORI_TablePosX=40;
	public static final float ORI_TablePosY=141;
	public static final float ORI_MenuPosX=24;
	public static final float ORI_MenuPosY=210;
	public static final int ORI_MenuWidth=433;
	public static final int ORI_MenuHeight=310;
	public static final int ORI_Width=480;
	public static final int ORI_Height=800;
	//Font Size
	public static final int ORI_FONTSIZE=30;
	
	
}
