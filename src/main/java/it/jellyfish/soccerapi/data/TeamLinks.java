package it.jellyfish.soccerapi.data;

/**
 * The _links object of a team.
 */
public class TeamLinks {
	private Link self;

	public Link getSelf() {
		return self;
	}
}
