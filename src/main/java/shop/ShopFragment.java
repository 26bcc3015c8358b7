/*
 * Builds the sticker panel from three sources: two asset roots and the private downloaded-sticker
 * folder. listPacks gathers the packs, fill turns each pack name into a tab, and selecting a tab
 * shows that pack through a new adapter. names, packs and the tabs share one index, so they are
 * cleared and refilled together. A tapped sticker is marked selected and handed to the hosting
 * activity. The activity must implement StickerListener. markDownloaded rebuilds everything once
 * the view exists.
 */
package shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.BrushAdapter;
import beauty.picshop.crown.heart.emoji.camera.R;
import listener.StickerListener;
import model.BrushItem;
import utils.FileUtil;

/** The sticker panel: a tab per sticker pack; a tapped sticker goes to the host's StickerListener. */
public class ShopFragment extends Fragment {
    /**
     * Parallel to packs: tab i shows packs[i] and is labelled names[i].
     */
    private final List<String> names = new ArrayList<>();
    private final List<List<BrushItem>> packs = new ArrayList<>();
    private TabLayout tabs;
    private RecyclerView list;
    private BrushAdapter adapter;

    public static ShopFragment newInstance(Bundle extras, boolean flag) {
        return new ShopFragment();
    }

    /**
     * The packs: each folder of assets/stickers and assets/stickerDefault (type 0 items) and of the
     * downloaded-sticker folder (type 2 items). Fills packs and returns their names.
     */
    public static List<String> listPacks(Context context, List<List<BrushItem>> packs) {
        List<String> names = new ArrayList<>();
        // Asset packs come first, stickers before stickerDefault, then downloaded packs.
        for (String root : new String[]{"stickers", "stickerDefault"}) {
            for (String dir : listAssets(context, root)) {
                List<BrushItem> items = new ArrayList<>();
                for (String file : listAssets(context, root + "/" + dir)) {
                    // An item's index is its position within its pack.
                    items.add(new BrushItem(items.size(), root + "/" + dir + "/" + file));
                }
                // Entries that list nothing, such as empty folders, get no tab.
                if (!items.isEmpty()) {
                    names.add(dir);
                    packs.add(items);
                }
            }
        }
        // When the folder does not exist, listFiles gives null and only the asset packs are
        // returned.
        File[] dirs = FileUtil.getStickerDir(context, "/s/", "").listFiles();
        if (dirs == null) return names;
        // Sorting by path gives downloaded packs, and the files inside them, a stable alphabetical
        // order.
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            // Skips plain files (listFiles is null for them), empty folders, and blank or
            // dot-prefixed names.
            if (files == null || files.length == 0 || !FileUtil.isStickerFolder(dir.getName())) continue;
            Arrays.sort(files);
            List<BrushItem> items = new ArrayList<>();
            for (File file : files) {
                BrushItem item = new BrushItem(items.size(), null);
                item.filePath = file.getPath();
                // Type 2 marks items backed by filePath; asset items keep type 0 and use
                // assetPath.
                item.setType(2);
                items.add(item);
            }
            names.add(dir.getName());
            packs.add(items);
        }
        return names;
    }

    private static String[] listAssets(Context context, String path) {
        try {
            // A missing path gives an empty array rather than an exception.
            return context.getAssets().list(path);
        } catch (IOException e) {
            return new String[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        tabs = view.findViewById(R.id.shop_tabs);
        list = view.findViewById(R.id.shop_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPack(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Runs after the listener is registered, because TabLayout selects the first tab added to
        // an empty layout. That fires showPack(0), so the first pack shows at once.
        fill();
        return view;
    }

    private void fill() {
        names.clear();
        packs.clear();
        // Removing the old tabs before re-adding keeps tab positions aligned with the freshly
        // cleared lists.
        tabs.removeAllTabs();
        names.addAll(listPacks(getContext(), packs));
        for (String name : names) tabs.addTab(tabs.newTab().setText(name));
    }

    private void showPack(int index) {
        // A new adapter on each tab switch, so the highlighted sticker does not carry over between
        // packs.
        adapter = new BrushAdapter(packs.get(index), getContext(), R.layout.item_brush);
        adapter.setOnItemClickListener((item, position) -> {
            adapter.setSelectedPosition(position);
            ((StickerListener) getActivity()).onStickerSelected(item, position);
        });
        list.setAdapter(adapter);
    }

    public int indexOf(String packageName) {
        // -1 when no pack has that name.
        return names.indexOf(packageName);
    }

    public void clearSelection() {
        if (adapter != null) adapter.setSelectedPosition(-1);
    }

    public void selectTab(int index) {
        // An index out of range, or a call before the view exists, does nothing.
        if (tabs != null && index >= 0 && index < tabs.getTabCount()) tabs.getTabAt(index).select();
    }

    /** Lists the packs again, so a newly downloaded one gets its tab. */
    public void markDownloaded(String name) {
        // Before onCreateView, tabs is null and nothing happens.
        if (tabs != null) fill();
    }
}
