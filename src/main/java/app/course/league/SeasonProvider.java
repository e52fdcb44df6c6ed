package app.course.league;

/** A screen with a season picker; the league pages it holds read the season shown from it. */
public interface SeasonProvider {
    String getSeason();

    default String getYear() {
        return getSeason();
    }
}
