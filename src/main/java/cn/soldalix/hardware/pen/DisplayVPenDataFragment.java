package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DrawViewWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.pen.device.PenConnector;

import com.soldalix.SimpleAutowire;
import com.tqltech.tqlpencomm.Dot;

/**
 * 展示电子笔数据
 * <p>
 * Draws what the bound pen writes as it comes: the screen listens to the pen's dots through
 * {@link PenConnector} while it is shown, the pen of its address connected. The pen's handler keeps
 * caching the dots for the user.
 */
@FragmentName("DisplayVPenDataFragment")
public class DisplayVPenDataFragment extends DisplaySinglePageFragment {

    /** The keys of DisplayVPenDataFragment$Autowire: the card id, the user, the pen's address. */
    @SimpleAutowire("text")
    protected String mCardId;
    @SimpleAutowire("userId")
    protected String mUserId;
    @SimpleAutowire("address")
    protected String mAddress;
    /** Whether the page takes input on the screen too. */
    @SimpleAutowire("flag")
    protected boolean mEditable;

    protected DrawViewWrapper penDrawer;

    private final PenSignalCallback dotListener = new PenSignalCallback() {
        @Override
        public void onReceiveDot(final Dot dot) {
            if (dot == null || penDrawer == null) {
                return;
            }
            penDrawer.onDot(dot);
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    onPageChanged(dot.PageID);
                    refreshDrawView();
                }
            });
        }
    };

    public static Intent newIntent(Context context, String cardId, String userId, String address, boolean editable) {
        return fillIntent(BaseFragment.createIntent(context, DisplayVPenDataFragment.class), cardId, userId, address, editable);
    }

    protected static Intent fillIntent(Intent intent, String cardId, String userId, String address, boolean editable) {
        intent.putExtra("text", cardId);
        intent.putExtra("userId", userId);
        intent.putExtra("address", address);
        intent.putExtra("flag", editable);
        return intent;
    }

    @Override
    protected boolean isEditable() {
        return mEditable;
    }

    @Override
    protected DrawViewWrapper getDrawViewWrapper() {
        return penDrawer;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(mAddress));
        penDrawer = new DrawViewWrapper(drawView, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, 0, 0);
        PenConnector.getInstance().addListener(dotListener);
        // The pen of the address writes here: connected unless it is (the publish menu lets it go first).
        PenConnector connector = PenConnector.getInstance();
        connector.getPenSdk();
        if (!StringUtils.isEmpty(mAddress) && !connector.isBound(mAddress)) {
            BleDevice device = new BleDevice();
            device.mac = mAddress;
            device.userId = mUserId;
            connector.connect(device);
        }
    }

    /**
     * A dot of another page starts that page on a clean canvas.
     */
    protected void onPageChanged(int pageId) {
        if (mPageId == null || mPageId != pageId) {
            if (mPageId != null) {
                penDrawer.clearCanvas();
            }
            mPageId = pageId;
            showPageNumber();
        }
    }

    @Override
    public void onDestroyView() {
        PenConnector.getInstance().removeListener(dotListener);
        super.onDestroyView();
    }
}
