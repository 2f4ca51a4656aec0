/*
 * Receives the puzzle box service's reply broadcasts and routes each result code to the listener
 * TacotyBoxAPI stored for that request kind. The expected action is derived from the app's own
 * package name, the action type extra picks the launch, score or award handler, and each handler
 * turns the code into a success or failure callback.
 */
package cn.brirovia.puzzlebox.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TacotyBoxApiReceiver extends BroadcastReceiver {

	public static final int UNKNOWN_ACTION_CODE = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		// E.g. a package named com.example.game expects the action
		// com.example.game.action.STATE_RECEIVE, so replies meant for other apps are not handled
		// here.
		String action = packageName + PuzzleBox.ACTION_PUZZLEBOX_GAME_RECEIVE_SUFFIX;
		
		if (action.equals(intent.getAction())) {
			// A reply without a result code reads as UNKNOWN_ACTION_CODE (-1), which the handlers
			// pass on as a failure.
			int actionCode = intent.getIntExtra(
					PuzzleBox.RESULT_CODE_KEY, UNKNOWN_ACTION_CODE);
			String actionType = intent.getStringExtra(PuzzleBox.ACTION_TYPE_KEY);
			// A missing or unmatched action type falls through all three branches with no callback
			// and no log.
			if ( PuzzleBox.ACTION_PUZZLEBOX_START.equals(actionType) ) {
				// puzzle box launch action
				handleStartActionCode(actionCode);
			}else if( PuzzleBox.ACTION_PUZZLEBOX_SAVE_SCORE.equals(actionType)){
				// puzzle box save score
				handleScoreActionCode(actionCode);
			}else if( PuzzleBox.ACTION_PUZZLEBOX_SAVE_AWARD.equals(actionType)){
				// puzzle box save award
				handleAwardActionCode(actionCode);
			}
		} else {
			Log.e(TacotyBoxAPI.TAG,
					"Unknown action: " + intent.getAction());
		}
	}

	/**
	 * RESULT_CODE_OK (1) calls listenerSucceed; RESULT_CODE_FAILED (0) and any other code call
	 * launchFailed with that code, e.g. -1 for a missing result. The null check covers a reply
	 * arriving before any launch stored a listener.
	 */
	private void handleStartActionCode(int actionCode){
		switch (actionCode) {
		case PuzzleBox.RESULT_CODE_OK:
			Log.i(TacotyBoxAPI.TAG, "StartAction RESULT_CODE_OK : "
					+ actionCode);
			if (TacotyBoxAPI.launchListener != null)
				TacotyBoxAPI.launchListener.listenerSucceed();
			break;
		case PuzzleBox.RESULT_CODE_FAILED:
			Log.i(TacotyBoxAPI.TAG, "StartAction RESULT_CODE_FAILED : "
					+ actionCode);
			if (TacotyBoxAPI.launchListener != null)
				TacotyBoxAPI.launchListener.launchFailed(actionCode);
			break;
		default:
			Log.e(TacotyBoxAPI.TAG, "StartAction Unknown action code : "
					+ actionCode);
			if (TacotyBoxAPI.launchListener != null)
				TacotyBoxAPI.launchListener.launchFailed(actionCode);

		}
	}
	
	/**
	 * Same mapping as the launch handler, applied to the listener stored by submitAward.
	 */
	private void handleAwardActionCode(int actionCode){
		switch (actionCode) {
		case PuzzleBox.RESULT_CODE_OK:
			Log.i(TacotyBoxAPI.TAG, "AwardAction RESULT_CODE_OK : "
					+ actionCode);
			if (TacotyBoxAPI.submitAwardListener != null)
				TacotyBoxAPI.submitAwardListener.listenerSucceed();
			break;
		case PuzzleBox.RESULT_CODE_FAILED:
			Log.i(TacotyBoxAPI.TAG, "AwardAction RESULT_CODE_FAILED : "
					+ actionCode);
			if (TacotyBoxAPI.submitAwardListener != null)
				TacotyBoxAPI.submitAwardListener.launchFailed(actionCode);
			break;
		default:
			Log.e(TacotyBoxAPI.TAG, "AwardAction Unknown action code : "
					+ actionCode);
			if (TacotyBoxAPI.submitAwardListener != null)
				TacotyBoxAPI.submitAwardListener.launchFailed(actionCode);

		}
	}
	
	/**
	 * Same mapping again for the listener stored by submitScore; codes other than 1 and 0 still
	 * reach launchFailed.
	 */
	private void handleScoreActionCode(int actionCode){
		switch (actionCode) {
		case PuzzleBox.RESULT_CODE_OK:
			Log.i(TacotyBoxAPI.TAG, "AwardAction RESULT_CODE_OK : "
					+ actionCode);
			if (TacotyBoxAPI.submitScoreListener != null)
				TacotyBoxAPI.submitScoreListener.listenerSucceed();
			break;
		case PuzzleBox.RESULT_CODE_FAILED:
			Log.i(TacotyBoxAPI.TAG, "AwardAction RESULT_CODE_FAILED : "
					+ actionCode);
			if (TacotyBoxAPI.submitScoreListener != null)
				TacotyBoxAPI.submitScoreListener.launchFailed(actionCode);
			break;
		default:
			Log.e(TacotyBoxAPI.TAG, "AwardAction Unknown action code : "
					+ actionCode);
			if (TacotyBoxAPI.submitScoreListener != null)
				TacotyBoxAPI.submitScoreListener.launchFailed(actionCode);

		}
	}
}
