package bottomsheet;

/**
 * The consent SDK's name for the resource ids of the material bottom sheet: Ids.bottomSheet is the
 * sheet view of a BottomSheetDialog.
 */
public final class SheetResources {
    private SheetResources() {
    }

    public static final class Ids {
        public static final int bottomSheet = com.google.android.material.R.id.design_bottom_sheet;
    }
}
