package games.jamba.max;

public final class R {
    private R() { }
}
