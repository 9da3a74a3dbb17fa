// Stand-in for Google Play games services' leaderboards: the best score submitted to each
// leaderboard is kept in memory, and the leaderboard intent names the board and carries that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {

	public static class Leaderboards {
		private static final Map<String, Long> best = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// A higher score always counts as better in this stub, while the library's
			// leaderboards can also be set so that lower scores rank first.
			if (!best.containsKey(leaderboardId) || best.get(leaderboardId) < score) {
				best.put(leaderboardId, score);
			}
		}

		/**
		 * A board with no submitted score puts a null score extra in this stub; the library's
		 * intent opens the board itself and carries no score.
		 */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
			intent.putExtra("leaderboardId", leaderboardId);
			intent.putExtra("score", best.get(leaderboardId));
			return intent;
		}
	}
}
