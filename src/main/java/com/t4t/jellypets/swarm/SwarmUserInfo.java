package com.t4t.jellypets.swarm;

/**
 * One leaderboard entry.
 */
public class SwarmUserInfo {

	public int _rank;
	public int _score;
	public String _username;
}
