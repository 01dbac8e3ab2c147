/*
 * Builds a showcase screen with a top bar of buttons, a status image and a horizontally scrolling
 * row of category showcases. The constructor lays out the buttons and status, then asks
 * EventService for valid events. On success with a matching version name, loadAllCategories
 * appends the showcases in a fixed order, and each fills itself later through CartoonService or
 * CacheHelper callbacks. Otherwise the status switches to an old-version or connection-error
 * image. Showcase touch listeners are registered only while screenActive is true: onLoad sets it,
 * releaseResources clears it. update drives scrolling and the triangle slide, and draw paints the
 * row only once the status is DOWNLOADED.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.popular.PopularCartoonScreen;
import ir.bratevan.android.kafshdoozak.screens.ticket.EventScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.cache.CacheType;
import ir.bratevan.android.kafshdoozak.util.cache.FileWrapper;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.android.kafshdoozak.util.network.CartoonService;
import ir.bratevan.android.kafshdoozak.util.network.EventService;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.screen.DownloadedEventsHelper;
import ir.bratevan.android.kafshdoozak.util.screen.EventsCallback;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.NestedList;
import ir.bratevan.frameroid.sprite.ScrollableContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ShowCaseScreen extends BaseCartoonScreen {
	
	protected static final String TAG = ShowCaseScreen.class.getName();
	
	
	/**
	 * Events from the last successful fetch; null until fetchCartoonData succeeds, and
	 * addDownloadedCategories reads it, so it must be set first.
	 */
	private List<Event> downloadedCartoons;
	
	//layout objects
	NestedList categoryRow;
	private ScrollableContainer<ItemContainer> buttonGroup;
	BitmapSprite searchButton;
	private BitmapSprite showCaseButton;
	BitmapSprite galleryButton;
	private BitmapSprite triangleButton;
	BitmapSprite backButton;
	DownloadableImage statusView;
	BitmapSprite oldVersionButton;
	/**
	 * Showcases in the order loadAllCategories appended them; update and draw walk this list every
	 * frame, and the EVENT entry scrolls to its last element.
	 */
	List<ImageShowcase<?>> categories;
	/**
	 * Every showcase ever created, kept so onLoad can re-register them and releaseResources can
	 * remove them from the input settings.
	 */
	List<TouchListener> overlays;
	
	/**
	 * True while the triangle indicator is still sliding left; moveTriangle clears it once the
	 * slide ends.
	 */
	boolean triangleMoving;
	/**
	 * Guards listener registration inside async callbacks, so a response arriving while the screen
	 * is inactive does not attach touch listeners.
	 */
	boolean screenActive;
	
	/**
	 * Horizontal distance the triangle moves on each update call.
	 */
	public static final float SCROLL_STEP = ScaleHelper.toPixels(40);
	final DragMode entryType;
	
	public ShowCaseScreen(AppSession context, DragMode entryType){
		super(context);
		this.entryType = entryType;
		initLayout();
	}
	
	private void addUserCategory(){
		// Built directly rather than through createCategory(true) so its panel source can be set
		// to USER, but it uses the same geometry, colour and listeners.
		final ImageShowcase<ShowcaseView> cartoon = new InteractiveFrame<>(-ScaleHelper.toPixels(115), 0, ScaleHelper.toPixels(1115), ScaleHelper.toPixels(300), ScaleHelper.toPixels(224), ScaleHelper.toPixels(134), context.context, true, true, ScaleHelper.toPixels(37),3, 10,false);
		cartoon.setBackgroundColor(0xffececec);
		cartoon.addTouchListener(new SpriteTouchListener(this));
		cartoon.setListener(new ShowcaseEventListener(this));
		cartoon.getPanel().setSource(ShowcaseSource.USER);
		categories.add(cartoon);
		categoryRow.appendNested(cartoon);

		//add place holders
		addPlaceholders(cartoon, 3);

		
		//set the title image
		cartoon.setImageRequest(context.itemDao.getArtwork(ShowcaseKey.CAT_USER.getKey()));
		
		// The same artwork key goes to both the showcase request and its panel, so the title image
		// and the panel stay in step.
		cartoon.getPanel().setImage(context.itemDao.getArtwork(ShowcaseKey.CAT_USER.getKey()));
		
		try {
			cartoon.load(context.context);
		} catch (Exception e) {
			Log.e(TAG, "error in initializing category image",e);
		}
		
		//get user cartoons
		CartoonService userCartoons = new CartoonService();
		// Requests the user's first five cartoons (offset 0, length 5); the callback runs later
		// and fills the three placeholders added above.
		userCartoons.getUserCartoons(0, 5, new Callback<TaskResult>() {

			@Override
			public void accept(TaskResult result) {
				switch (result.getStatus()) {
				case SUCCESS:
					List<Cartoon> userCartoons = (List<Cartoon>) ((ItemGroup) result.getUser()).getItems();
					// An empty list replaces the snapshots with a no-cartoon message and a
					// send-cartoon button instead of leaving the placeholders up.
					if(userCartoons.size()>0){
						
						//set the snapshots
						fillSnapshots(ShowcaseSource.USER, userCartoons, cartoon, 3);
						
					}
					else{
						//set the message
						ImageInfo landscapePlaceholder = new ImageInfo(ShowcaseKey.USER_NO_CARTOON, ScaleHelper.toPixels(250), ScaleHelper.toPixels(50));
						ImageInfo noCartoonButton = new ImageInfo(ShowcaseKey.SEND_CARTOON, ScaleHelper.toPixels(495), ScaleHelper.toPixels(220));
						cartoon.setImage(landscapePlaceholder, noCartoonButton);
					}
					break;
					
				default:
					Log.e(TAG, "error in getting user's cartoons");
					break;
				}
				
			}
			
		});
	}
	
	private void addDownloadedCategories(){
		
		for(int i=0;i<downloadedCartoons.size();i++){
			
			final Event currentEvent = downloadedCartoons.get(i);
			boolean isAdmin = currentEvent.isAdmin();
			// The event named free is skipped unless it is an admin event, so it gets no showcase
			// for normal events.
			if(currentEvent.getName().equals("free") && !isAdmin)
				continue;
			// Admin events get an interactive showcase with a fixed admin banner and no
			// placeholders; other events get three placeholders that their cartoon fetch fills.
			final ImageShowcase<ShowcaseView> cartoon = createCategory(isAdmin);
			
			categories.add(cartoon);
			cartoon.getPanel().setEvent(downloadedCartoons.get(i));
			categoryRow.appendNested(cartoon);
			if(!isAdmin)
				addPlaceholders(cartoon, 3);
	
			// The category image is fetched by the event's pic2 for every event, admin or not, and
			// is loaded only when the cache callback reports SUCCESS.
			CacheHelper.fetchFile(CacheType.EVENT_IMAGE, currentEvent.getPic2(), new Callback<TaskResult>(){
	
				@Override
				public void accept(TaskResult result) {
					switch(result.getStatus()){
					case SUCCESS:
						CacheKey catId = ((FileWrapper) result.getUser()).getFile();
						// The cached file key becomes the showcase's image request, and the panel
						// is then given that same request.
						cartoon.setImageRequest(catId);
						cartoon.getPanel().setImage(cartoon.getImageRequest());
						try {
							cartoon.load(context.context);
						} catch (Exception e) {
							Log.e(TAG, "error in initializing category image",e);
						}
						break;
					default:
						Log.e(TAG, "problem in downloading "+currentEvent.getName()+"category Image");
					}
				}
			});
			
			if(!isAdmin){
			CartoonService cartoons = new CartoonService();
			// Event cartoons are requested with offset 0 and length 5; the callback captures this
			// loop's cartoon and currentEvent through the final locals.
			cartoons.getEventCartoons(currentEvent.getId(), 0, 5, new Callback<TaskResult>(){
	
				@Override
				public void accept(TaskResult result) {
					switch(result.getStatus()){
					case SUCCESS:
						List<Cartoon> categoryCartoons = (List<Cartoon>) ((ItemGroup) result.getUser()).getItems();
						if(categoryCartoons.size()>0){
							
							fillSnapshots(ShowcaseSource.EVENT, categoryCartoons, cartoon, 3);
							
						}
						else{
							cartoon.setImage(new ImageInfo(ShowcaseKey.EVENT_NO_CARTOON, ScaleHelper.toPixels(349), ScaleHelper.toPixels(50)), null);
						}
						
						break;
					default:
						Log.e(TAG, "error in getting event cartoons of "+currentEvent.getName());
						break;
					}
					
				}
				
			});
			}else{
				cartoon.setImage(new ImageInfo(ShowcaseKey.LANDSCAPE_ADMIN, ScaleHelper.toPixels(0), ScaleHelper.toPixels(0)),new ImageInfo(ShowcaseKey.ADMIN_MORE, ScaleHelper.toPixels(700), ScaleHelper.toPixels(192)));
			}
		}
	}
	
	private void addEventCategory(){
		// A fixed banner showcase: interactive, with no placeholders and no network fetch.
		final ImageShowcase<ShowcaseView> cartoon = createCategory(true);
		categories.add(cartoon);
		categoryRow.appendNested(cartoon);
		
		//add landscape and banner images
		ImageInfo landscapePlaceholder;
		ImageInfo eventbody;

		//show one of the banners randomly
		if(new Random().nextBoolean() || !context.getSettings().getBoolean(PrefKey.FIRST_CARTOON, false)){
			landscapePlaceholder = new ImageInfo(ShowcaseKey.LANDSCAPE_STAGE, ScaleHelper.toPixels(0), ScaleHelper.toPixels(0));
			eventbody = new ImageInfo(ShowcaseKey.STAGE, ScaleHelper.toPixels(142), ScaleHelper.toPixels(170));
		}
		else{
			landscapePlaceholder = new ImageInfo(ShowcaseKey.LANDSCAPE_EVENT_SCREEN, ScaleHelper.toPixels(0), ScaleHelper.toPixels(0));
			eventbody = new ImageInfo(ShowcaseKey.EVENT, ScaleHelper.toPixels(756), ScaleHelper.toPixels(168));
		}
		cartoon.setImage(landscapePlaceholder, eventbody);
	}
	
	
	
	private void addPopularCategory(){
		// Like the event category, this shows only a fixed landscape and banner pair, with no
		// fetch.
		final ImageShowcase<ShowcaseView> cartoon = createCategory(true);
		categories.add(cartoon);
		categoryRow.appendNested(cartoon);
		
		//add landscape and banner images
		ImageInfo landscapePlaceholder = new ImageInfo(ShowcaseKey.LANDSCAPE_POPULAR_SCREEN, ScaleHelper.toPixels(0), ScaleHelper.toPixels(0));
		ImageInfo banner = new ImageInfo(ShowcaseKey.POPULAR, ScaleHelper.toPixels(706), ScaleHelper.toPixels(11));
		cartoon.setImage(landscapePlaceholder, banner);
	}
	
	private void moveTriangle() {
		// Each update subtracts SCROLL_STEP until x is no longer past toPixels(318), then snaps
		// there and stops. In toPixels units, a start at 632 goes 592, 552 … 352, 312, and the
		// next call snaps it to 318, so the slide takes nine updates.
		if(triangleButton.getX()> ScaleHelper.toPixels(318))
			triangleButton.setX(triangleButton.getX() - SCROLL_STEP);
		else{
			triangleButton.setX(ScaleHelper.toPixels(318));
			triangleMoving = false;
		}
	}
	
	final void openEventScreen(){
		
		// The update timer runs until the events callback fires, and draw and update keep it
		// visible and animated meanwhile.
		updateTimer.begin();
		
		DownloadedEventsHelper eventsHelper = new DownloadedEventsHelper();
		eventsHelper.fetchEvents(new EventsCallback(){

			@Override
			public void onResult(boolean success,boolean screenNeedsUpdate,long lastUpdate, List<Event> events) {
				updateTimer.finish();
				if(success){
					EventScreen eventScreen  = new EventScreen(context, lastUpdate, screenNeedsUpdate, events);
					context.registry.put(Screen.EVENT, eventScreen);
					context.context.setLifecycle(eventScreen);
				}
				else 
					showNotice(context.context.getString(R.string.error_connection_server), 3000l);
				
			}
			
		});
		
		
	}
	
	/**
	 * Appends a non-interactive showcase for one list type, sets its title artwork, shows three
	 * placeholders and requests the first five cartoons of that type. The callback shuffles them
	 * when asked.
	 */
	private void addCategory(final CartoonListType type, final boolean shuffle){
		final CartoonListRequest request = new CartoonListRequest();
		request.setCartoonType(type);
		request.setOffset(0l);
		request.setLength(5l);
		final ImageShowcase<ShowcaseView> cartoon = createCategory(false);
		// The panel remembers which list type it shows.
		cartoon.getPanel().setSelection(type);
		cartoon.setBackgroundColor(0xffececec);
		categories.add(cartoon);
		categoryRow.appendNested(cartoon);
		
		switch (type) {
		case TOP:
			cartoon.setImageRequest(context.itemDao.getArtwork(ShowcaseKey.CAT_TOP.getKey()));
			cartoon.getPanel().setImage(context.itemDao.getArtwork(ShowcaseKey.CAT_TOP.getKey()));
			break;
		case SELECTED:
			cartoon.setImageRequest(context.itemDao.getArtwork(ShowcaseKey.CAT_SELECTION.getKey()));
			cartoon.getPanel().setImage(context.itemDao.getArtwork(ShowcaseKey.CAT_SELECTION.getKey()));
			break;
			case NEW:
				cartoon.setImageRequest(context.itemDao.getArtwork(ShowcaseKey.CAT_NEW.getKey()));
				cartoon.getPanel().setImage(context.itemDao.getArtwork(ShowcaseKey.CAT_NEW.getKey()));
				break;
			case POPULAR_DAY:
				cartoon.setImageRequest(context.itemDao.getArtwork(ShowcaseKey.CAT_POPULAR_DAY.getKey()));
				cartoon.getPanel().setImage(context.itemDao.getArtwork(ShowcaseKey.CAT_POPULAR_DAY.getKey()));
				// Only POPULAR_DAY widens the request from 5 to 60000 items, so when
				// loadAllCategories asks for a shuffle it mixes the whole day's list rather than
				// the first five.
				request.setLength(60000l);
			default:
				break;
		
		}
		
		try {
			cartoon.load(context.context);
		} catch (Exception e) {
			Log.e(TAG, "error in initializing category image",e);
		}
		
		//add empty fragment
		addPlaceholders(cartoon, 3);
		
		//download the cartoons
		CartoonService cartoonService = new CartoonService();
		// Runs asynchronously: request and type are final so the callback can log them and the
		// shuffle flag is still available.
		cartoonService.getSelectedCartoons(request, new Callback<TaskResult>(){

			@Override
			public void accept(TaskResult result) {
				
				switch(result.getStatus()){
				case SUCCESS:
					Log.i(TAG, request.toString());
					List<Cartoon> catCartoons = (List<Cartoon>) ((ItemGroup) result.getUser()).getItems();
					if(catCartoons.size()>0){
						
						//set the snapshots
						if(shuffle)
							Collections.shuffle(catCartoons);
						fillSnapshots(ShowcaseSource.SELECTION, catCartoons, cartoon, 3);
						Log.i(TAG, type+"cartoons downloaded successfully");
					}
					else{
						// An empty list uses the same no-cartoon image as event categories.
						cartoon.setImage(new ImageInfo(ShowcaseKey.EVENT_NO_CARTOON, ScaleHelper.toPixels(349), ScaleHelper.toPixels(50)), null);
					}
					break;
					default:
						Log.e(TAG, "error in getting "+type+" cartoons");
				}
			}
			
		});

	}


	private void setDownloadedCartoons(List<Event> downloadedCartoons) {
		this.downloadedCartoons = downloadedCartoons;
	}

	
	/**
	 * The interactive flag only chooses InteractiveFrame over ImageShowcase. Both get identical
	 * geometry, background colour, touch listener and event listener.
	 */
	private ImageShowcase<ShowcaseView> createCategory(boolean interactive){
		ImageShowcase<ShowcaseView> category;
		if(interactive)
			category = new InteractiveFrame<ShowcaseView>(-ScaleHelper.toPixels(115), 0, ScaleHelper.toPixels(1115), ScaleHelper.toPixels(300), ScaleHelper.toPixels(224), ScaleHelper.toPixels(134), context.context, true, true, ScaleHelper.toPixels(37),3, 10,false);
		else
			category = new ImageShowcase<ShowcaseView>(-ScaleHelper.toPixels(115), 0, ScaleHelper.toPixels(1115), ScaleHelper.toPixels(300), ScaleHelper.toPixels(224), ScaleHelper.toPixels(134), context.context, true, true, ScaleHelper.toPixels(37),3, 10,false);
		
		category.setBackgroundColor(0xffececec);
		category.addTouchListener(new SpriteTouchListener(this));
		category.setListener(new ShowcaseEventListener(this));
		return category;
	}
	
	private void initLayout(){
		
		//container for showcase buttons
		statusView = new DownloadableImage();
		buttonGroup = new ScrollableContainer<ItemContainer>();
		// The row starts at toPixels(96), directly below the red top bar that draw paints over its
		// upper edge.
		categoryRow = new NestedList(0, ScaleHelper.toPixels(96), ScaleHelper.toPixels(1000), ScaleHelper.toPixels(503), ScaleHelper.toPixels(1000), ScaleHelper.toPixels(300), context.context, true, false, false,ScaleHelper.toPixels(20));
		categoryRow.setBackgroundColor(0xffececec);
		categories = new ArrayList<>();
		
		//create status
		boolean type = new Random().nextBoolean();
		ShowcaseKey downloadState = type? ShowcaseKey.DOWNLOADING1:ShowcaseKey.DOWNLOADING2;
		statusView.setState(DownloadState.DOWNLOADING, context.itemDao.getArtwork(downloadState.getKey()));
		statusView.setPosition(type? ScaleHelper.toPixels(240):ScaleHelper.toPixels(150),ScaleHelper.toPixels(140));
		
		overlays = new ArrayList<>();
		
		//add buttons to scene
		context.context.getSettings().addTouchListener(buttonGroup);
		
		//download cartoons
		fetchCartoonData();
		
		//initialize the UI buttons
		showCaseButton = WidgetFactory.createButton(ShowcaseKey.SHOW_CASE.getKey(),true,false, imageLoaders, context);
		galleryButton = WidgetFactory.createButton(ShowcaseKey.GALLERY.getKey(),true,true, imageLoaders, context);
		backButton = WidgetFactory.createButton(ShowcaseKey.BACK.getKey(),true,true, imageLoaders, context);
		triangleButton = WidgetFactory.createButton(ShowcaseKey.TRIANGLE.getKey(),false,false, imageLoaders, context);
		searchButton = WidgetFactory.createButton(ShowcaseKey.SEARCH.getKey(),true,true, imageLoaders, context);
		
		oldVersionButton = WidgetFactory.createButton(ShowcaseKey.OLD_VERSION_BUTTON.getKey(),true,true, imageLoaders, context);
		// Hidden until fetchCartoonData finds a version mismatch and shows it centred under the
		// old-version message.
		oldVersionButton.setVisible(false);
		WidgetFactory.setPosition(showCaseButton, 287, 5);
		WidgetFactory.setPosition(galleryButton, 605, 5);
		WidgetFactory.setPosition(searchButton, 8, 29);
		WidgetFactory.setPosition(backButton, 12, 508);

		//show the triangle on the correct button
		if(entryType == DragMode.MOVE_TRIANGLE){
			setTriangleMoving(true);
			WidgetFactory.setPosition(triangleButton, 632, 96);
		}else{
			WidgetFactory.setPosition(triangleButton, 318, 96);
		}
	
		buttonGroup.addListener(new ButtonClickListener(this));
		buttonGroup.add(showCaseButton);
		buttonGroup.add(galleryButton);
		buttonGroup.add(searchButton);
		buttonGroup.add(backButton);
		buttonGroup.add(triangleButton);
		buttonGroup.add(oldVersionButton);

		// Registering the group in drawables hands it to the base screen's handling of drawables.
		drawables.add(buttonGroup);

		context.trackAppView(ActionLabel.SHOWCASE);
	}
	
	private void fetchCartoonData(){
		
		EventService events = new EventService();
		events.getValidEvents(new Callback<TaskResult>(){

			@Override
			public void accept(TaskResult result) {
				switch(result.getStatus()){
				case SUCCESS:
					ItemGroup activeCartoons = (ItemGroup) result.getUser();
					List<Event> catCartoons = (List<Event>) activeCartoons.getItems();

	
					// The group's name is treated as a version string. It must be non-empty and
					// accepted by context.isCurrentVersion before any category is built.
					if(!TextUtils.isEmpty(activeCartoons.getName()) && context.isCurrentVersion(activeCartoons.getName())){
					
					//set down all the pieces for a successful download
					setDownloadedCartoons(catCartoons);
					loadAllCategories();
					statusView.setState(DownloadState.DOWNLOADED, null);
					// Each showcase joins overlays so onLoad can register it later. It is added to
					// input now only if the screen is already active.
					for(ImageShowcase<?> showcase : categories){
						overlays.add(showcase);
						if(screenActive)
							context.context.getSettings().addTouchListener(showcase);
					}
					
					// Entering from an event scrolls to the last category, which loadAllCategories
					// makes the user category. Every other entry starts at the first one.
					if(entryType==DragMode.EVENT)
						categoryRow.scrollToItem(categories.get(categories.size()-1));
					else
						categoryRow.scrollToItem(categories.get(0));
					}
					else{
					//the cartoon version doesn't support the service
					oldVersionButton.setPosition((ScaleHelper.toPixels(1000)-oldVersionButton.getWidth())/2,ScaleHelper.toPixels(362));
					oldVersionButton.setVisible(true);
					statusView.setView(oldVersionButton);
					statusView.setState(DownloadState.OLD_VERSION, context.itemDao.getArtwork(ShowcaseKey.OLD_VERSION_MESSAGE.getKey()));
					// The status image is centred the same way after its old-version artwork is
					// set, so its width is taken from that new state.
					statusView.setPosition((ScaleHelper.toPixels(1000)-statusView.getWidth())/2,ScaleHelper.toPixels(273));
					
					}
					break;
					default:
						Log.i(TAG, "couldn't connect to server");
						// On any non-success status, the error artwork replaces the downloading
						// image at a fixed position, and no categories are built.
						statusView.setPosition(ScaleHelper.toPixels(90),ScaleHelper.toPixels(160));
						statusView.setState(DownloadState.ERROR, context.itemDao.getArtwork(ShowcaseKey.ERROR_CONNECTION.getKey()));
						break;
						
				}
			}
			
		});
	}
	
	/**
	 * Fixes the left-to-right order of the row: downloaded events, popular day, popular banner,
	 * selected, top, stage banner, new, then user. This order is also the order of the categories
	 * list.
	 */
	final void loadAllCategories(){
		
		//add event banner showcase
		addDownloadedCategories();
		
		//add popular day cart
		addCategory(CartoonListType.POPULAR_DAY,true);
		
		//add popular 
		addPopularCategory();
		
		//add selection category
		addCategory(CartoonListType.SELECTED,false);
		
		//add top category
		addCategory(CartoonListType.TOP,false);
		
		//add stage banner
		addEventCategory();
		
		//add new category
		addCategory(CartoonListType.NEW,false);
		
		//add user cartoon category
		addUserCategory();
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// The row is updated before the showcases, and each showcase is both updated with the
		// input settings and refreshed every frame.
		categoryRow.update(context.context.getSettings());
		
		for(int i=0;i<categories.size();i++){
			categories.get(i).update(context.context.getSettings()); 
			categories.get(i).refresh();
		}
		
		if(triangleMoving)
			moveTriangle();
		
		updateTimer.update();
	}

	@Override
	protected void draw(Canvas2 canvas) {
		
		//draw the background
		canvas.drawRect(0, 0, ScaleHelper.toPixels(1000), ScaleHelper.toPixels(600), 0xffececec);
	
		//draw the scroll pane
		if(statusView.getState()==DownloadState.DOWNLOADED){
			categoryRow.draw(canvas);
			
			for(int i=0;i<categories.size();i++)
				categories.get(i).draw(canvas);

		}
		//draw the top bar over the scroll pane
		canvas.drawRect(0, 0, ScaleHelper.toPixels(1000), ScaleHelper.toPixels(96), 0xffbf1e2e);
		
		//draw the buttons
		buttonGroup.draw(canvas);
		//draw the status 
		statusView.draw(canvas);
		// Drawn last so the update timer appears above the buttons and the status image.
		updateTimer.draw(canvas);
	}

	public void setTriangleMoving(boolean triangleMoving) {
		this.triangleMoving = triangleMoving;
	}
	 @Override
		protected void releaseResources(){
			// Cleared first so a fetch callback that arrives after release does not register
			// showcase listeners again.
			screenActive=false;
			super.releaseResources();
		
			// Removes every showcase listener; the button group registered in initLayout is not
			// removed here.
			for(int i=0;i<overlays.size();i++){
				context.context.getSettings().removeTouchListener(overlays.get(i));
			}
		}

	@Override
	public Screen getScreenType() {
		return Screen.SHOW_CASE;
	}

	@Override
	public void onBackPressed() {
		// Back always builds a new LanpgScreen, registers it and makes it the active lifecycle.
		LanpgScreen lanpgScreen = new LanpgScreen(context);
		context.registerScreen(lanpgScreen);
		context.context.setLifecycle(lanpgScreen);
	}

	@Override
	protected boolean isOverlayClosed() {
		// Reports an overlay as open only when the current lifecycle's class is exactly
		// PopularCartoonScreen or MoreCartoonScreen. equals does not match subclasses.
		for(Class<?> overlayType : new Class[]{PopularCartoonScreen.class,MoreCartoonScreen.class}){
			if(context.context.getLifecycle().getClass().equals(overlayType))
				return false;
		}
		
		return true;
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Set before re-adding overlays, so later fetch callbacks also register their showcases
		// directly.
		screenActive=true;
		
		//add overlays
		for(int i=0;i<overlays.size();i++)
			context.context.getSettings().addTouchListener(overlays.get(i));
		
		// Still sliding: the triangle is put back at its start so the slide restarts from 632
		// after a reload.
		if(triangleMoving)
			WidgetFactory.setPosition(triangleButton, 632, 96);
	}

	protected void openPopularScreen() {
		// The popular screen is reused from the registry when present, and only built and
		// registered on first use.
		BaseScreen popularScreen = context.registry.get(Screen.POPULAR_CARTOONS);
		if(popularScreen==null){
			popularScreen = new PopularCartoonScreen(context);
			context.registry.put(Screen.POPULAR_CARTOONS, popularScreen);
		}
		context.context.setLifecycle(popularScreen);
	}
}
