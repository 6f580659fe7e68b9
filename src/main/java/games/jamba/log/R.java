package games.jamba.log;

public final class R {
    private R() { }
}
