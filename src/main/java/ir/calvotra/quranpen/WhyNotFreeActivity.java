package ir.calvotra.quranpen;

/** A text screen: says why the full version is paid (txt_why_not_free). */
public class WhyNotFreeActivity extends AboutActivity {

    @Override
    protected int layout() {
        return R.layout.activity_why_not_free;
    }
}
