package ir.calvotra.quranpen;

/** A text screen: shown after a purchase is recorded (the legacy mark). */
public class BoughtActivity extends AboutActivity {

    @Override
    protected int layout() {
        return R.layout.activity_bought;
    }
}
