/*
 * Each constant carries one char, which getCharCode widens to an int and getType marks as
 * KeyType.CODE, so every letter key is handled as a code-sending key.
 */
package ir.bratevan.frameroid.ui.keyboard;

/**
 * The letters of the Persian keyboard. Each key sends its letter's Unicode code point.
 */
public enum PersianLetter implements CharEvent {

    Alef('\u0627'), Be('\u0628'), Pe('\u067E'), Te('\u062A'), Se('\u062B'), Jim('\u062C'),
    Che('\u0686'), He('\u062D'), Khe('\u062E'), Dal('\u062F'), Zal('\u0630'), Re('\u0631'),
    Ze('\u0632'), Je('\u0698'), Sin('\u0633'), Shin('\u0634'), Sad('\u0635'), Zad('\u0636'),
    Ta('\u0637'), Za('\u0638'), Ein('\u0639'), Ghein('\u063A'), Fe('\u0641'), Ghaf('\u0642'),
    Kaf('\u06A9'), Gaf('\u06AF'), Lam('\u0644'), Mim('\u0645'), Nun('\u0646'), Vav('\u0648'),
    He2('\u0647'), Ye('\u06CC');

    private final char code;

    PersianLetter(char code) {
        this.code = code;
    }

    @Override
    public int getCharCode() {
        return code;
    }

    @Override
    public KeyType getType() {
        return KeyType.CODE;
    }
}
