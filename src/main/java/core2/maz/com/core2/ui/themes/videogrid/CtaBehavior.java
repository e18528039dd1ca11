package core2.maz.com.core2.ui.themes.videogrid;

/** What a call to action buys: the in-app purchase or one of two subscriptions. */
public enum CtaBehavior {
    IAP, SUB_ONE, SUB_TWO
}
