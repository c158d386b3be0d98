/*
 * Ranks app candidates by recent use. onListsReady zeroes each AppWeight and indexes them by
 * package name. It then adds decaying weights from the history records and sorts the list in place
 * by AppWeight's natural order.
 */
package com.braladex.fullholybibleniv;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker
implements ListsCallback
{
    final ChooserHistory owner;
    private final Map map;

    private PackageRanker(ChooserHistory history)
    {
        owner = history;
        map = new HashMap();
    }

    PackageRanker(ChooserHistory history, byte marker)
    {
        this(history);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onListsReady(List list, List records)
    {
        float f = 1.0F;
        // The map is rebuilt on each call, so weights never carry over between calls.
        map.clear();
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            AppWeight appWeight = (AppWeight)list.get(j);
            appWeight.weight = 0.0F;
            // Entries sharing a package name overwrite each other in the map, so only the last one
            // can gain weight.
            map.put(appWeight.resolveInfo.activityInfo.packageName, appWeight);
        }

        // walk the records from the end; each matched record counts 0.95 times the previous one
        for(int k = records.size() - 1; k >= 0; k--)
        {
            ComponentTimeWeight record = (ComponentTimeWeight)records.get(k);
            AppWeight match = (AppWeight)map.get(record.component.getPackageName());
            if(match != null)
            {
                // The factor decays only on a match. For example, matched weights 1, 2 and 1, met
                // from the end, add 1, 1.9 and 0.9025.
                match.weight += record.weight * f;
                f *= 0.95F;
            }
        }

        Collections.sort(list);
    }
}
