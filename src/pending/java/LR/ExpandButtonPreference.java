/*
 * Preference built from a list of other preferences: the constructor configures it through
 * inherited calls with a preference id, an arrow drawable, a title string and the number 999, then
 * joins the summaries of the listed preferences and passes the result to E0. p() returns the
 * stored order, which is the given order plus 1000000.
 */
package LR;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.List;

public final class ExpandButtonPreference extends Preference {

    public long order;

    public ExpandButtonPreference(@NonNull Context context, @NonNull List<Preference> preferenceGroupAdapter, long order) {
        super(context);
        setupExpandButton();
        updateSummary(preferenceGroupAdapter);
        // Offset from the given value, e.g. 5 becomes 1000005.
        this.order = order + 1000000;
    }

    public final void setupExpandButton() {
        y0(PrefIds.expand_button);
        v0(DrawableRes.ic_arrow_down_24dp);
        G0(StringResIds.expand_button_title);
        C0(999);
    }

    public final void updateSummary(List<Preference> list) {
        // Tracks groups whose members are left out of the joined summary: each group with a
        // non-empty summary, plus any group whose x() value is already tracked.
        List<PreferenceGroup> expandedGroup = new ArrayList<>();
        CharSequence summary = null;
        for (final Preference preference : list) {
            final CharSequence preferenceSummary = preference.I();
            if (preference instanceof PreferenceGroup
                    && !TextUtils.isEmpty(preferenceSummary))
                expandedGroup.add((PreferenceGroup) preference);

            if (expandedGroup.contains(preference.x())) {
                if (preference instanceof PreferenceGroup)
                    expandedGroup.add((PreferenceGroup) preference);
            } else {
                if (TextUtils.isEmpty(preferenceSummary)) {
                    continue;
                }
                // The first non-empty summary is used as is; each later one is combined with the
                // running text through getString on l() with the summary_collapsed_preference_list
                // format, e.g. A then B gives that format filled with A and B.
                summary = summary == null
                        ? preferenceSummary
                        : l().getString(StringResIds.summary_collapsed_preference_list, summary, preferenceSummary);
            }
        }
        E0(summary);
    }

    @Override
    public void W(@NonNull PreferenceHolder holder) {
        super.W(holder);
        // After the superclass binds the holder, the divider above this row is switched off.
        holder.setDividerAllowedAbove(false);
    }

    @Override
    public long p() {
        return order;
    }
}
