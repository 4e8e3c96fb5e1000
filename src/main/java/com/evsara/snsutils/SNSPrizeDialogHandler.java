/*
 * Applies a prize to the player when the first button of a prize dialog is pressed. The
 * constructor stores fixed amounts of coin, leaf, experience and level, plus an item string, and
 * onButtonClick hands all the resource grants to the game's GL thread. On the calling thread it
 * then runs an optional finish command and reports a saved notice id.
 */
package com.evsara.snsutils;

public class SNSPrizeDialogHandler implements SNSDialogListener{
	private int prizeCoin = 0 ; 
	private int prizeLeaf = 0 ;
	private int prizeEXP = 0 ;
	private int nSetLevel = 0 ;
	private String finishAction = null ;
	private String prizeItems = null ;
	public SNSPrizeDialogHandler(int coin, int leaf, int exp, String action,String items, int level){
		this.prizeCoin = coin ;
		this.prizeLeaf = leaf ;
		this.prizeEXP = exp ;
		this.finishAction = action ;
		this.prizeItems = items ;
		this.nSetLevel = level ;
	}
	
	@Override
	public void onButtonClick(int idx) {
		// Only button index 0 grants the prize; any other button does nothing at all.
		if(idx != 0){
			return ;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
		final SNSGameDataListener data = mgr.getGameDataListener() ;
		// The grants run inside this runnable, but the finish action below is issued on the
		// current thread right after the runnable is handed over, not from inside it.
		data.runOnGLThread(new Runnable(){

			@Override
			public void run() {
				if(prizeCoin > 0){
					data.addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, prizeCoin) ;
				}
				if(prizeLeaf > 0){
					data.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEAF, prizeLeaf) ;
				}
				if(prizeEXP > 0){
					data.addGameResource(SNSConfigManager.RESOURCE_TYPE_EXP, prizeEXP) ;
				}
				if(nSetLevel > 0){
					data.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL, nSetLevel) ;
				}
				// items are "type:count" pairs separated by commas
				if(prizeItems != null && prizeItems.length() > 0){
					String[] arr_item = prizeItems.split(",") ;
					for(int i=0; i<arr_item.length; i++){
						// For example, "3:10,5:2" adds 10 of type 3 and 2 of type 5; entries
						// without a colon, and non-positive values, are skipped, while non-numeric
						// text makes Integer.valueOf throw.
						String[] rows = arr_item[i].split(":") ;
						if(rows.length >= 2){
							int type = Integer.valueOf(rows[0]) ;
							int count = Integer.valueOf(rows[1]) ;
							if(type > 0 && count > 0){
								data.addGameResource(type, count) ;
							}
						}
					}
				}
			}
			
		}) ;
		// The notice report depends on a non-empty finish action; the stored id is cleared before
		// the report, so each id is reported at most once here.
		if(finishAction != null && finishAction.length() > 0){
			mgr.runCommand(finishAction) ;
			int noticeID = mgr.getNSDefaultInt("kPopupWindowTextNoticeID") ;
			if(noticeID > 0){
				mgr.setNSDefaultValue("kPopupWindowTextNoticeID", null) ;
				SNSNoticeInfoRequest.reportNoticeRequet(noticeID + "", "2") ;
			}
		}
	}

}
