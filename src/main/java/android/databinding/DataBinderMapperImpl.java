/*
 * Maps layout resource ids to binding objects for the Android data binding library, and maps tag
 * text and variable ids back the other way. getDataBinder takes a layout id and an inflated root
 * view. It checks that the view's tag names that same layout, then builds the matching binding
 * class. getLayoutId turns such a tag string back into its layout id, and convertBrIdToString
 * turns a numeric binding-variable id into its name through the InnerBrLookup table. The tag text
 * in the two switches is a shared contract: a layout has to appear in both with the same
 * "layout/<name>_0" string, or a lookup by tag and a bind by id will disagree. No instance state
 * is kept, so the methods can be called in any order.
 */
package android.databinding;

import android.view.View;

import com.quamevan.player.R;
import com.quamevan.player.databinding.ActChannelDisBinding;
import com.quamevan.player.databinding.BarChaDisDetailBinding;
import com.quamevan.player.discovery.databinding.AlbumDesBinding;
import com.quamevan.player.discovery.databinding.AlbumGroupBinding;
import com.quamevan.player.discovery.databinding.AlbumListTitleBinding;
import com.quamevan.player.discovery.databinding.AlbumPerfactBinding;
import com.quamevan.player.discovery.databinding.AlbumTitledBinding;
import com.quamevan.player.discovery.databinding.AlbumTitledGroupBinding;
import com.quamevan.player.discovery.databinding.AlbumVideoBinding;
import com.quamevan.player.discovery.databinding.CVItemAdBinding;
import com.quamevan.player.discovery.databinding.CVItemBinding;
import com.quamevan.player.discovery.databinding.ChannelBinding;
import com.quamevan.player.discovery.databinding.ChannelPickerBinding;
import com.quamevan.player.discovery.databinding.ChannelStreamBinding;
import com.quamevan.player.discovery.databinding.CustomChannelBinding;
import com.quamevan.player.discovery.databinding.DiscoveryBinding;
import com.quamevan.player.discovery.databinding.ItemBinding;
import com.quamevan.player.discovery.databinding.ItemLVBinding;
import com.quamevan.player.discovery.databinding.ItemLVFolderBinding;
import com.quamevan.player.discovery.databinding.ItemRankingDetailDesBinding;
import com.quamevan.player.discovery.databinding.ItemRankingDetailListTitleBinding;
import com.quamevan.player.discovery.databinding.RankingBinding;
import com.quamevan.player.discovery.databinding.RankingDetailBinding;
import com.quamevan.player.discovery.databinding.RankingGroupBinding;
import com.quamevan.player.discovery.databinding.RankingListTitleBinding;
import com.quamevan.player.discovery.databinding.RankingV2Binding;
import com.quamevan.player.discovery.databinding.RankingVideoBinding;
import com.quamevan.player.discovery.databinding.YilanChannelBinding;
import com.quamevan.player.discovery.databinding.YilanChannelItemBinding;
import com.quamevan.player.filter.databinding.ChaItemBinding;
import com.quamevan.player.filter.databinding.ChaItemLineBinding;
import com.quamevan.player.filter.databinding.ChaItemPlaceHolderBinding;
import com.norbelio.banner.databinding.BannerImageBinding;
import com.norbelio.banner.databinding.BannerIndicatorBinding;
import com.norbelio.banner.databinding.BannerViewBinding;

 /**
  * Extends DataBinderMapper so the data binding runtime can ask it for bindings. The class has no
  * access modifier, so only code in the android.databinding package can refer to it by name.
  */
 class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Takes no arguments and sets no fields. Each method works only from its parameters, the R
   * constants and the static key table.
   */
  public DataBinderMapperImpl() {
  }

  /**
   * Binds a single root view. For a known layout id the view has to carry the exact tag string for
   * that layout, or an exception is thrown. For an unknown id the method returns null instead of
   * throwing, so a caller has to check for null. The component argument is passed unchanged into
   * the binding constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The case labels are R.layout constants, so they have to be compile-time constants and
    // distinct from each other; two layouts sharing an id would not compile. Adding a layout means
    // adding a case here and a matching tag case in getLayoutId.
    switch(layoutId) {
        case  R.layout.fg_channel:{
            // The tag is read as Object, because View.getTag can hold a value of any type. It is
            // compared as a string only after the null check below.
            final Object tag = view.getTag();
            // A missing tag gets its own RuntimeException message, separate from the wrong-tag
            // case, so the two failures can be told apart by their text.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Calling equals on the literal means a tag of another type, such as an Integer, fails
            // the test instead of throwing a ClassCastException. For example, a tag of
            // "layout/fg_channel_1" or the integer 7 ends in an IllegalArgumentException with that
            // value appended.
            if(!"layout/fg_channel_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for fg_channel is invalid. Received: " + tag);
            }
            // The binding receives the checked root view. The same steps repeat in every case
            // below (read the tag, reject null, require an exact match, construct), and only the
            // tag text and the binding class change.
            return new YilanChannelBinding(component, view);
        }
        // Each case body sits in braces, so every case can declare its own final tag variable
        // without a name clash in the switch's shared scope.
        case  R.layout.fg_channel_item:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/fg_channel_item_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for fg_channel_item is invalid. Received: " + tag);
            }
            return new YilanChannelItemBinding(component, view);
        }
        case  R.layout.fg_custom_channel:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/fg_custom_channel_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for fg_custom_channel is invalid. Received: " + tag);
            }
            return new CustomChannelBinding(component, view);
        }
        // Layout names and binding class names follow no single rule: item_album_detail_des yields
        // AlbumDesBinding. The pairing has to be read from each case, not derived from the layout
        // name.
        case  R.layout.item_album_detail_des:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_album_detail_des_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_album_detail_des is invalid. Received: " + tag);
            }
            return new AlbumDesBinding(component, view);
        }
        case  R.layout.item_album_detail_list_title:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_album_detail_list_title_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_album_detail_list_title is invalid. Received: " + tag);
            }
            return new AlbumListTitleBinding(component, view);
        }
        // A view inflated from a different layout but passed with this id fails here, because its
        // tag names its own layout. The id and the view's origin have to agree.
        case  R.layout.item_album_detail_video:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_album_detail_video_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_album_detail_video is invalid. Received: " + tag);
            }
            return new AlbumVideoBinding(component, view);
        }
        case  R.layout.item_channel:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel is invalid. Received: " + tag);
            }
            return new ChannelBinding(component, view);
        }
        case  R.layout.item_channel_ad:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_ad_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_ad is invalid. Received: " + tag);
            }
            return new CVItemAdBinding(component, view);
        }
        // This binding comes from the filter package's databinding classes, while the neighbouring
        // channel cases use the discovery package. Which package is used is decided only by the
        // imports at the top.
        case  R.layout.item_channel_discover:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_discover_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_discover is invalid. Received: " + tag);
            }
            return new ChaItemBinding(component, view);
        }
        case  R.layout.item_channel_discover_line:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_discover_line_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_discover_line is invalid. Received: " + tag);
            }
            return new ChaItemLineBinding(component, view);
        }
        // A placeholder layout still goes through the full tag check, so a plain view with no tag
        // cannot be bound for this id.
        case  R.layout.item_channel_discover_placeholder:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_discover_placeholder_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_discover_placeholder is invalid. Received: " + tag);
            }
            return new ChaItemPlaceHolderBinding(component, view);
        }
        case  R.layout.item_channel_picker:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_picker_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_picker is invalid. Received: " + tag);
            }
            return new ChannelPickerBinding(component, view);
        }
        case  R.layout.item_channel_stream:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_stream_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_stream is invalid. Received: " + tag);
            }
            return new ChannelStreamBinding(component, view);
        }
        case  R.layout.item_channel_video:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_channel_video_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_channel_video is invalid. Received: " + tag);
            }
            return new CVItemBinding(component, view);
        }
        case  R.layout.item_discovery_album_group:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_album_group_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_album_group is invalid. Received: " + tag);
            }
            return new AlbumGroupBinding(component, view);
        }
        // The order of the cases has no effect on which branch runs, because each label is a
        // distinct constant. Cases can be reordered freely, in either switch.
        case  R.layout.item_discovery_album_perfect:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_album_perfect_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_album_perfect is invalid. Received: " + tag);
            }
            return new AlbumPerfactBinding(component, view);
        }
        case  R.layout.item_discovery_album_titled:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_album_titled_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_album_titled is invalid. Received: " + tag);
            }
            return new AlbumTitledBinding(component, view);
        }
        case  R.layout.item_discovery_album_titled_group:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_album_titled_group_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_album_titled_group is invalid. Received: " + tag);
            }
            return new AlbumTitledGroupBinding(component, view);
        }
        case  R.layout.item_discovery_ranking:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_ranking_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_ranking is invalid. Received: " + tag);
            }
            return new RankingBinding(component, view);
        }
        // The group and single ranking layouts have distinct ids and distinct tags. Passing a
        // ranking view under the group id throws IllegalArgumentException and shows the received
        // "layout/item_discovery_ranking_0".
        case  R.layout.item_discovery_ranking_group:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_ranking_group_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_ranking_group is invalid. Received: " + tag);
            }
            return new RankingGroupBinding(component, view);
        }
        case  R.layout.item_discovery_ranking_v2:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_discovery_ranking_v2_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_discovery_ranking_v2 is invalid. Received: " + tag);
            }
            return new RankingV2Binding(component, view);
        }
        // The tag text repeats the layout name exactly. A renamed layout file needs its tag string
        // changed here and in getLayoutId at the same time.
        case  R.layout.item_local_vieo:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_local_vieo_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_local_vieo is invalid. Received: " + tag);
            }
            return new ItemLVBinding(component, view);
        }
        case  R.layout.item_local_vieo_folder:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_local_vieo_folder_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_local_vieo_folder is invalid. Received: " + tag);
            }
            return new ItemLVFolderBinding(component, view);
        }
        case  R.layout.item_ranking_detail_des:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_ranking_detail_des_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_ranking_detail_des is invalid. Received: " + tag);
            }
            return new ItemRankingDetailDesBinding(component, view);
        }
        // The received tag is joined into the message by string concatenation, so a tag object of
        // any type appears there as its toString value.
        case  R.layout.item_ranking_detail_list_title:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_ranking_detail_list_title_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_ranking_detail_list_title is invalid. Received: " + tag);
            }
            return new ItemRankingDetailListTitleBinding(component, view);
        }
        case  R.layout.item_ranking_detail_video:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_ranking_detail_video_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_ranking_detail_video is invalid. Received: " + tag);
            }
            return new RankingVideoBinding(component, view);
        }
        case  R.layout.item_ranking_list_title:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_ranking_list_title_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_ranking_list_title is invalid. Received: " + tag);
            }
            return new RankingListTitleBinding(component, view);
        }
        // The banner binding classes come from com.norbelio.banner.databinding, yet their ids and
        // tags are resolved here through this app's R.
        case  R.layout.widget_banner:{
            // The banner layouts get the same null and exact-match checks as the app layouts. The
            // banner's own package supplies only the class constructed below.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/widget_banner_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for widget_banner is invalid. Received: " + tag);
            }
            return new BannerViewBinding(component, view);
        }
        case  R.layout.widget_banner_img_item:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/widget_banner_img_item_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for widget_banner_img_item is invalid. Received: " + tag);
            }
            return new BannerImageBinding(component, view);
        }
        // The banner's indicator item and image item layouts each have their own id and tag, so a
        // view inflated for one cannot be bound as the other.
        case  R.layout.widget_banner_indicator_item:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/widget_banner_indicator_item_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for widget_banner_indicator_item is invalid. Received: " + tag);
            }
            return new BannerIndicatorBinding(component, view);
        }
        // ActChannelDisBinding comes from com.quamevan.player.databinding, the same package as
        // BarChaDisDetailBinding further down, unlike the discovery classes around it.
        case  R.layout.activity_channel_discover_detail:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/activity_channel_discover_detail_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for activity_channel_discover_detail is invalid. Received: " + tag);
            }
            return new ActChannelDisBinding(component, view);
        }
        case  R.layout.fragment_discovery:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/fragment_discovery_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for fragment_discovery is invalid. Received: " + tag);
            }
            return new DiscoveryBinding(component, view);
        }
        // fragment_ranking_detail pairs with RankingDetailBinding, while item_ranking_detail_des
        // and item_ranking_detail_list_title above map to Item-prefixed classes. The class has to
        // be taken from each case.
        case  R.layout.fragment_ranking_detail:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/fragment_ranking_detail_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for fragment_ranking_detail is invalid. Received: " + tag);
            }
            return new RankingDetailBinding(component, view);
        }
        case  R.layout.item_example:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/item_example_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for item_example is invalid. Received: " + tag);
            }
            return new ItemBinding(component, view);
        }
        // This is the last case. After it the switch ends, and any id not matched so far drops to
        // the null return.
        case  R.layout.lay_bar_channel_discover_detail:{
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if(!"layout/lay_bar_channel_discover_detail_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for lay_bar_channel_discover_detail is invalid. Received: " + tag);
            }
            return new BarChaDisDetailBinding(component, view);
        }
    }
    // Reached only when layoutId matches no case, for example 0 or the id of a layout that has no
    // entry here. No exception is thrown, and the view's tag is read only by the matching case, so
    // an unmatched view is left untouched.
    return null;
  }

  /**
   * This overload for several root views returns null for every layout id and argument. A request
   * to bind a group of views gets no binding from this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * The inverse of the tag check in getDataBinder: it turns the tag text found on an inflated root
   * view into the layout id that getDataBinder switches on, and uses 0 to mean no match. For
   * example, "layout/fg_channel_0" returns R.layout.fg_channel, while "layout/fg_channel" without
   * the suffix returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is tested first because a switch on a null String throws NullPointerException.
    // Here a null tag yields 0, like an unknown tag.
    if(tag == null) {
      return 0;
    }
    // A String switch compares by hashCode and then by equals, so matching is exact and
    // case-sensitive, and the listing order does not matter. "Layout/fg_channel_0" with a capital
    // L returns 0.
    switch(tag) {
      case "layout/item_discovery_album_group_0":
        return R.layout.item_discovery_album_group;
      case "layout/item_channel_discover_0":
        return R.layout.item_channel_discover;
      case "layout/item_ranking_detail_des_0":
        return R.layout.item_ranking_detail_des;
      case "layout/item_discovery_ranking_0":
        return R.layout.item_discovery_ranking;
      case "layout/fg_channel_item_0":
        return R.layout.fg_channel_item;
      case "layout/item_channel_picker_0":
        return R.layout.item_channel_picker;
      case "layout/item_ranking_detail_video_0":
        return R.layout.item_ranking_detail_video;
      case "layout/widget_banner_0":
        return R.layout.widget_banner;
      case "layout/item_album_detail_des_0":
        return R.layout.item_album_detail_des;
      case "layout/activity_channel_discover_detail_0":
        return R.layout.activity_channel_discover_detail;
      case "layout/item_local_vieo_0":
        return R.layout.item_local_vieo;
      case "layout/item_channel_discover_placeholder_0":
        return R.layout.item_channel_discover_placeholder;
      case "layout/item_ranking_list_title_0":
        return R.layout.item_ranking_list_title;
      case "layout/item_example_0":
        return R.layout.item_example;
      case "layout/lay_bar_channel_discover_detail_0":
        return R.layout.lay_bar_channel_discover_detail;
      case "layout/item_local_vieo_folder_0":
        return R.layout.item_local_vieo_folder;
      case "layout/fragment_discovery_0":
        return R.layout.fragment_discovery;
      case "layout/item_discovery_album_perfect_0":
        return R.layout.item_discovery_album_perfect;
      case "layout/item_channel_ad_0":
        return R.layout.item_channel_ad;
      case "layout/widget_banner_indicator_item_0":
        return R.layout.widget_banner_indicator_item;
      case "layout/fragment_ranking_detail_0":
        return R.layout.fragment_ranking_detail;
      case "layout/item_discovery_album_titled_group_0":
        return R.layout.item_discovery_album_titled_group;
      case "layout/item_channel_0":
        return R.layout.item_channel;
      case "layout/item_channel_stream_0":
        return R.layout.item_channel_stream;
      case "layout/item_channel_discover_line_0":
        return R.layout.item_channel_discover_line;
      case "layout/item_album_detail_list_title_0":
        return R.layout.item_album_detail_list_title;
      case "layout/item_album_detail_video_0":
        return R.layout.item_album_detail_video;
      case "layout/item_discovery_ranking_v2_0":
        return R.layout.item_discovery_ranking_v2;
      case "layout/widget_banner_img_item_0":
        return R.layout.widget_banner_img_item;
      case "layout/item_discovery_ranking_group_0":
        return R.layout.item_discovery_ranking_group;
      case "layout/fg_channel_0":
        return R.layout.fg_channel;
      case "layout/item_channel_video_0":
        return R.layout.item_channel_video;
      case "layout/item_ranking_detail_list_title_0":
        return R.layout.item_ranking_detail_list_title;
      case "layout/fg_custom_channel_0":
        return R.layout.fg_custom_channel;
      case "layout/item_discovery_album_titled_0":
        return R.layout.item_discovery_album_titled;
      // An unknown tag breaks out to the 0 below, the same result as a null tag.
      default:
        break;
    }
    // 0 means not found. Android resource ids are never 0, so a caller can test the result against
    // 0 to tell a hit from a miss.
    return 0;
  }

  /**
   * Looks up a binding variable's name by using its numeric id as a direct index into
   * InnerBrLookup.sKeys. For example, localId 2 gives "chaItem" and 11 gives "viewPool", the last
   * entry.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Starts as null, so any id that fails the range check returns null without a separate branch.
    String tmpVal = null;
    // The range check covers both ends. A negative id, or one at or beyond the table length such
    // as -1 or 12, leaves tmpVal null instead of throwing ArrayIndexOutOfBoundsException.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      tmpVal = InnerBrLookup.sKeys[localId];
    }
    // Callers get either a name from the table or null, never an exception, so they have to handle
    // a missing name.
    return tmpVal;
  }

  /**
   * Holds the name table in a nested static class, so the array is created when InnerBrLookup is
   * first used (the first call to convertBrIdToString reading sKeys.length), not when the mapper
   * is built.
   */
  private static class InnerBrLookup {
    /**
     * Each entry's position is its id: index 0 is "_all" and the rest follow in alphabetical
     * order. Inserting or reordering entries shifts every later id and changes what each number
     * means to convertBrIdToString.
     */
    static String[] sKeys = {
      "_all"
      ,"banner"
      ,"chaItem"
      ,"cutType"
      ,"detailFg"
      ,"imageLoader"
      ,"item"
      ,"itemData"
      ,"radius"
      ,"scaleType"
      ,"title"
      ,"viewPool"
    };
  }
}
