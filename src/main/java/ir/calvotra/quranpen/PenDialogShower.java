package ir.calvotra.quranpen;

// Shows the pen activation dialog of the given page fragment
class PenDialogShower implements Runnable {

    final QPageActivity.MyFragment fragment;

    PenDialogShower(final QPageActivity.MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.new PenActiveDialogClass(fragment.getActivity()).show();
    }
}
