package games.jamba.ads;

public final class R {
    private R() { }
}
