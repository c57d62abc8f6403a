package arp.com.adok;

public final class R {

    /** constructor of R */
    private R() { }

}
