package com.t4t.jellypets.swarm;

import java.util.HashMap;

/**
 * Platform hooks for the Swarm leaderboard and sign-in, called from the result and menu screens.
 */
public interface SwarmResolver {

	void loadSwarmAtInitial();
	void loadLeaderBoardAtFirstLogin();
	void setScoreList(HashMap<Integer, SwarmUserInfo> list, int page);
	void setUserPosition(int gameMode);
	boolean isSwarmLogin();
	SwarmUserInfo getPlayerInformation();
	void submitSwarmScore(int gameMode, int score);
	void initLeaderScoreboard(int gameMode);
	void setScore(int gameMode, int score);
	void showSwarmLoginPage();
	int getUserPosition();
}
