/*
 * Bean holding one team Link, read and replaced through its getter and setter.
 */
package it.jellyfish.soccerapi.data;

public class RankLinks {
    private Link team;

    public Link getTeam() {
        return team;
    }

    public void setTeam(Link team) {
        this.team = team;
    }
}
