/*
 * Stand-in for the maker's stats listener type (not served by any registry); nothing implements it.
 */
package core.stats;

public interface StatsListener {
}
