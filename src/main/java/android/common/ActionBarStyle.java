/*
 * Converts between the three action bar styles and the integer codes 0, 1 and 2, in both
 * directions.
 */
package android.common;

public enum ActionBarStyle {
	iSpace,		
	iTask,
	iChat;
	
	public static int toInt(ActionBarStyle type){
		int nType = 0;
		switch(type){
			case iTask:{
				nType = 1;
			}
			break;
			case iChat:{
				nType = 2;
			}
			break;
        default:{

        }
	    }
		return nType;
	}
	
	/**
	 * Any code outside 0 to 2, such as 7, falls back to iSpace, so the method never returns null.
	 */
	public static ActionBarStyle valueOf(int type){
		ActionBarStyle iType = ActionBarStyle.iSpace;
		switch(type){
			case 0:{
				iType = ActionBarStyle.iSpace;
			}
			break;
			case 1:{
				iType = ActionBarStyle.iTask;
			}
			break;
			case 2:{
				iType = ActionBarStyle.iChat;
			}
			break;
		default:{
				iType = ActionBarStyle.iSpace;
			}
		}
		return iType;
	}
}
