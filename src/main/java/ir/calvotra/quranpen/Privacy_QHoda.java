package ir.calvotra.quranpen;

/** A text screen: shows the privacy policy (txt_privacy). */
public class Privacy_QHoda extends AboutActivity {

    @Override
    protected int layout() {
        return R.layout.activity_privacy_qhoda;
    }
}
