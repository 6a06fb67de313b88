/*
 * Manages up to three photo attachments held in memory: it takes pictures with the camera app or
 * picks them from the gallery, keeps working copies in a temporary folder, previews them in three
 * image slots and later moves them into the pictures folder. A capture starts from
 * takePhotoFromCamera or takePhotoFromGallery, which check the camera hardware, the license and
 * the three-photo limit, then permissions, and then send an intent. The result returns through the
 * fragment launchers or, without a fragment, through the host activity. It lands in
 * attendImageFromCamera or attendImageFromGallery, which append to the photos list and call
 * loadPhotos. The photos list is the shared state read by the slots, the viewer dialog,
 * getPhotoNames and saveTempPhotos, and setPhotoViews has to run before anything that redraws the
 * slots.
 */
package mic.app.gastosdiarios.files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.models.ModelPhoto;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class CapturePhotos {

    private static final String TAG = "CAPTURE_PHOTOS";

    /**
     * Both fields hold the same object passed to a constructor; the cast in each constructor
     * throws ClassCastException when that context is not an Activity.
     */
    private final Context context;
    private final Activity activity;

    private final CustomDialog customDialog;
    private final FileManager fileManager;
    private final Functions functions;
    private final MediaStoreManager mediaStoreManager;
    private final PurchaseManager purchaseManager;

    /**
     * Target file handed to the camera app by dispatchIntentCamera; attendImageFromCamera reads it
     * and then resets it to null, so it is set only while a capture is pending.
     */
    private File fileFromCamera;
    /**
     * Index into the viewer's rotation list, cycled from 0 to 3 by rotateView and reset to 0 each
     * time showDialogPhoto opens a viewer.
     */
    private int rotate = 0;

    //Vista
    private ImageView imageView01;
    /**
     * The three preview slots stay null until setPhotoViews fills them, so loadPhotos and
     * clearPhotos need that call first.
     */
    private ImageView imageView02;
    private ImageView imageView03;
    /**
     * Container of the slots, hidden whenever the photos list is empty.
     */
    private LinearLayout layoutPhotos;

    //Lista de fotos
    private List<ModelPhoto> photos = new ArrayList<>();

    //Códigos de solicitudes
    public final static int REQUEST_CAMERA = 1001;
    /**
     * REQUEST_CAMERA and REQUEST_GALLERY serve as request codes for activity results, and also as
     * the codes passed to the permission and license dialogs, which permissionDialogResult maps
     * back to a capture source.
     */
    public final static int REQUEST_GALLERY = 1002;
    /**
     * The two permission codes are used only in the activity path, as the requestCode for
     * Activity.requestPermissions.
     */
    public final static int REQUEST_PERMISSION_CAMERA = 1003;
    public final static int REQUEST_PERMISSION_GALLERY = 1004;

    //Launchers solicitudes Fragment
    private Fragment fragment;
    /**
     * The launchers exist only when built with a Fragment; with the Context-only constructor they
     * stay null, which is why each launch site tests fragment first and otherwise goes through the
     * Activity.
     */
    private ActivityResultLauncher<String> requestPermissionCamera;
    private ActivityResultLauncher<String> requestPermissionGallery;
    private ActivityResultLauncher<Intent> requestPhotoFromCamera;
    private ActivityResultLauncher<Intent> requestPhotoFromGallery;

    /**
     * Registers the four launchers at construction; registerForActivityResult must be called
     * before the fragment reaches STARTED, so this object has to be created early in the
     * fragment's life.
     */
    public CapturePhotos(Context context, Fragment fragment) {
        this.activity = (Activity) context;
        this.context = context;
        this.customDialog = new CustomDialog(context);
        this.fileManager = new FileManager(context);
        this.functions = new Functions(context);
        this.fragment = fragment;
        this.mediaStoreManager = new MediaStoreManager(context);
        this.purchaseManager = new PurchaseManager(context);
        setRequestPermissions();
    }

    /**
     * Without a fragment no launchers are registered, so camera and gallery results come back to
     * the activity under REQUEST_CAMERA or REQUEST_GALLERY, and permission results under the
     * REQUEST_PERMISSION codes.
     */
    public CapturePhotos(Context context) {
        this.activity = (Activity) context;
        this.context = context;
        this.customDialog = new CustomDialog(context);
        this.fileManager = new FileManager(context);
        this.functions = new Functions(context);
        this.mediaStoreManager = new MediaStoreManager(context);
        this.purchaseManager = new PurchaseManager(context);
    }

    /**
     * Limpiar una lista de imageViews
     * @param imageViews Lista de imageViews
     */
    private void clear(List<ImageView> imageViews){
        for (ImageView imageView: imageViews){
            // Resource id 0 clears the drawable, leaving an empty slot with CENTER_CROP scaling.
            imageView.setImageResource(0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Copiar archivo desde una ubicación a otra
     * @param sourceFile Archivo de origen
     * @param destinyFile Archivo de destino
     */
    private boolean copyToPicturesFolder(File sourceFile, File destinyFile) {
        // Pre-Q path: the temp file is deleted as soon as the copy succeeds, before the MediaStore
        // insert, so the return value reflects only the insert; on a failed copy the temp file is
        // kept.
        if (mediaStoreManager.copyFile(sourceFile, destinyFile)) {
            sourceFile.delete();
            return mediaStoreManager.insert(destinyFile);
        }
        else {
            String message = context.getString(R.string.message_drive_09) + "\n" + sourceFile.getAbsolutePath();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Can't copy file: " + sourceFile.getAbsolutePath());
            return false;
        }
    }

    /**
     * Crear una marca de tiempo
     * @return Fecha y hora actual acompañada de extensión
     */
    @SuppressLint("SimpleDateFormat")
    private String createTimeStamp(){
        // The pattern yields 15 characters (8 date digits, an underscore, 6 time digits), so two
        // captures within the same second get the same name.
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = date.format(new Date());
        return time + ".jpg";
    }

    /**
     * Eliminar imagen temporal
     * @param index Índice de imagen
     */
    private void deleteTempImage(int index){
        // Removing by index shifts every later photo down one position, so callers must redraw the
        // slots afterwards, as deleteAndReload does.
        ModelPhoto photo = photos.get(index);
        if (photo.getName() != null) {
            // Only the temporary copy is removed; a copy already in the pictures folder is left
            // alone.
            File file = getTempJPG(photo.getName());
            if (file.exists()){
                file.delete();
            }
        }
        photos.remove(index);
    }

    /**
     * Eliminar foto por botón
     * @param position Posición de la foto
     * @param dialog Diálogo de opción
     */
    private void deleteAndReload(int position, Dialog dialog, View view){
        // The list entry must be gone before loadPhotos redraws, and the dialog is closed because
        // its position no longer matches the list.
        deleteTempImage(position);
        loadPhotos();
        dialog.dismiss();
    }

    /**
     * Descartar diálogo por botón
     * @param dialog Diálogo
     */
    private void dismissLicenseDialog(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Descartar diálogo de la fotografía
     * @param dialog Diálogo
     */
    private static void dismissPhotoDialog(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Obtener archivo de imagen temporal
     * @param fileName Nombre del archivo
     * @return Archivo JPG
     */
    private File getTempJPG(String fileName){
        return new File(fileManager.getFolderTemporary(), fileName);
    }

    @SuppressLint("InlinedApi")
    private boolean hasCamera(){
        PackageManager pm = context.getPackageManager();
        // FEATURE_CAMERA_ANY is true for any camera, whether front, back or external.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Verificar permiso
     * @param permission Permiso a verificar
     * @return true si tiene el permiso otorgado
     */
    private boolean hasPermission(String permission){
        // Checked against the activity; any result other than granted counts as missing, and the
        // caller then requests it.
        int result = ContextCompat.checkSelfPermission(activity, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Verificar si tiene el permiso de la cámara
     * @param result Resultado de solicitud de permiso de la cámara
     */
    private void cameraPermissionResult(Boolean result){
        // A granted camera permission goes straight to the capture intent; a refusal shows the
        // permission explanation dialog tagged with REQUEST_CAMERA.
        if (result) dispatchIntentCamera();
        else customDialog.showDialogPermission(REQUEST_CAMERA);
    }

    /**
     * Verificar permiso solicitado desde un diálogo
     * @param requestCode Código de solicitud de permiso
     * @param response true si se permite la acción
     */
    private void permissionDialogResult(int requestCode, boolean response){
        // Receives the outcome of the rewarded video started from the license dialog; a true
        // response resumes the same capture at its permission step, which goes straight to the
        // permission check rather than back through takePhotoFromCamera or takePhotoFromGallery.
        if (response) {
            if (requestCode == REQUEST_CAMERA) verifyCameraPermissions();
            if (requestCode == REQUEST_GALLERY) verifyGalleryPermissions();
        }
        else {
            customDialog.showDialog(R.string.rewarded_not_seen_2,
                    "", R.layout.dialog_information);
        }
    }

    /**
     * Dialogar para adquirir licencia
     * @param dialog Diálogo
     * @param view Vista
     */
    private void purchaseLicense(Dialog dialog, View view){
        dialog.dismiss();
        // Opens the purchase screen, with the new screen entering from the bottom while the
        // current one fades.
        activity.startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Cerrar el diálogo y mostrar el video con recompensa
     * @param dialog Diálogo
     * @param rewardedManager Gestor de videos con recompensa
     * @param view Vista
     */
    private static void watchRewardedAd(Dialog dialog, RewardedManager rewardedManager, View view){
        // The license dialog is closed before the ad is shown; the reward outcome reaches
        // permissionDialogResult through the callback given to the RewardedManager.
        dialog.dismiss();
        rewardedManager.showRewardedAd();
    }

    /**
     * Rotar la imagen
     * @param photoView Vista
     * @param rotationsList Lista de rotaciones posibles
     * @param view Vista
     */
    private void rotateView(PhotoView photoView, List<Integer> rotationsList, View view){
        // Cycles 0, 1, 2, 3, 0, so with the list 0, 90, 180, -90 successive taps give 90, 180, -90
        // and then 0 degrees; setRotationTo sets an absolute angle, so each tap replaces the
        // previous one.
        if (rotate >= 3) rotate = 0;
        else rotate++;
        Log.i(TAG, "rotate: " + rotate);
        int rotation = rotationsList.get(rotate);
        photoView.setRotationTo(rotation);
    }

    /**
     * Cargar imagen según índice
     * @param photo Fotografía
     * @param photoView Vista que muestra la foto
     */
    private void load(ModelPhoto photo, ImageView photoView) {
        Bitmap bitmap = null;
        // Gallery photos are read from their content URI; camera photos are looked up by name,
        // first in the temporary folder and then in the pictures folder, so an unsaved copy takes
        // precedence over a saved one.
        if (photo.isFromGallery()) {
            if (photo.getUri() != null) {
                Log.i(TAG, "uri: " + photo.getUri());
                bitmap = mediaStoreManager.getBitmap(photo.getUri());
            }
        } else {
            if (photo.getName() != null) {
                File currentTempJPG = getTempJPG(photo.getName());
                File currentJPG = new File(fileManager.getFolderPictures(), photo.getName());
                if (currentTempJPG.exists()) {
                    bitmap = mediaStoreManager.getBitmap(Uri.fromFile(currentTempJPG));
                    Log.i(TAG, "path: " + currentTempJPG.getPath());
                } else if (currentJPG.exists()) {
                    bitmap = mediaStoreManager.getBitmap(Uri.fromFile(currentJPG));
                    Log.i(TAG, "path: " + currentJPG.getPath());
                } else {
                    Log.i(TAG, "Not found: " + currentTempJPG.getPath());
                    Log.i(TAG, "Not found: " + currentJPG.getPath());
                }
            }
        }
        // Any failure, including a null URI or name, shows the not-found placeholder instead of an
        // empty slot.
        if (bitmap != null) photoView.setImageBitmap(bitmap);
        else photoView.setImageResource(R.drawable.image_not_found);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraPermissions() {
        if (activity != null) {
            // The array is used only in the activity path; the fragment launcher asks for CAMERA
            // alone, because the RequestPermission contract takes a single permission.
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (fragment != null) {
                requestPermissionCamera.launch(Manifest.permission.CAMERA);
            }
            else {
                activity.requestPermissions(permissions, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestGalleryPermissionsAndroidM() {
        if (activity != null) {
            if (fragment != null) {
                // The fragment path asks for read access only, while the activity path asks for
                // read and write together.
                requestPermissionGallery.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            else {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                activity.requestPermissions(permissions, REQUEST_PERMISSION_GALLERY);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void requestGalleryPermissionsAndroidTiramisu(){
        if (activity != null) {
            if (fragment != null) {
                // From API 33, image access is granted through READ_MEDIA_IMAGES instead of
                // READ_EXTERNAL_STORAGE.
                requestPermissionGallery.launch(Manifest.permission.READ_MEDIA_IMAGES);
            }
            else {
                String[] permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                activity.requestPermissions(permissions, REQUEST_PERMISSION_GALLERY);
            }
        }
    }

    /**
     * Guarda un archivo en la colección de imágenes
     * @param file Archivo
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean saveOnPicturesFolder(File file, String name) {
        Log.i(TAG, "saveOnPicturesFolder()");
        // The temp file is deleted only after the MediaStore insert succeeds; on any failure it
        // stays in place and false is returned.
        if (file.exists()) {
            // Directory path with a trailing slash, joined with the file name for both the insert
            // and the error message.
            String directory = fileManager.getPathFolderPictures() + "/";
            Log.i(TAG, "try to insert: " + directory + name);
            if (mediaStoreManager.insert(file, directory, name)) {
                file.delete();
                return true;
            }
            else showToast(context.getString(R.string.message_attention_21) + "\n" + directory + name);
        }
        else showToast(context.getString(R.string.message_attention_13) + "\n" + file.getAbsolutePath());
        return false;
    }

    /**
     * Configurar resultados de solicitudes de permisos y acciones desde la cámara y galería
     */
    private void setRequestPermissions() {
        // Each result routes to one handler: permission grants go to cameraPermissionResult or
        // galleryPermissionResult, and activity results go to cameraResult or galleryResult; with
        // a null fragment this throws NullPointerException, so only the Fragment constructor calls
        // it.
        requestPermissionCamera = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::cameraPermissionResult);
        requestPermissionGallery = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::galleryPermissionResult);
        requestPhotoFromCamera = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::cameraResult);
        requestPhotoFromGallery = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::galleryResult);
    }

    private void showDialogLicenseRequired(int permissionCode){
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_require,
                false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textBenefits = customDialog.setTextAccent(R.id.textBenefits);
        TextView textWatch = customDialog.setTextDialog(R.id.textWatchVideo);
        // The watch-video text starts disabled with a progress message and is passed to
        // requestRewardedAd together with the benefits text color.
        textWatch.setText(R.string.message_progress_07);
        textWatch.setEnabled(false);
        // The callback carries the permission code, so that after the video permissionDialogResult
        // resumes either camera or gallery capture.
        RewardedManager rewardedManager = new RewardedManager(context,
                response -> permissionDialogResult(permissionCode, response));
        rewardedManager.requestRewardedAd(R.string.id_admob_rewarded_take_photo,
                textWatch, textBenefits.getCurrentTextColor());
        //Ir a Adquirir licencia
        textBenefits.setOnClickListener(v -> purchaseLicense(dialog, v));
        //Ver un video
        textWatch.setOnClickListener(v -> watchRewardedAd(dialog, rewardedManager, v));
        //Cerrar
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> dismissLicenseDialog(dialog, v));
    }

    /**
     * Mostrar mensaje de tostada
     * @param message Mensaje
     */
    private void showToast(String message) {
        // Every failure message is both shown to the user and logged as an error.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Log.e(TAG, "error: " + message);
    }

    private void verifyCameraPermissions() {
        // Below API 23, permissions are granted at install time, so the intent is sent directly;
        // from API 23, both camera and write access must already be held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasCameraPermission = hasPermission(Manifest.permission.CAMERA);
            boolean hasWritePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasCameraPermission && hasWritePermission) {
                dispatchIntentCamera();
            } else {
                requestCameraPermissions();
            }
        }
        else dispatchIntentCamera();
    }

    private void verifyGalleryPermissions() {
        // There are three ranges: API 23 to 32 checks read and write access and requests them if
        // missing, API 33 and above always goes through the READ_MEDIA_IMAGES request, and below
        // 23 the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            boolean hasReadPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean hasWritePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasReadPermission && hasWritePermission) dispatchIntentGallery();
            else requestGalleryPermissionsAndroidM();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestGalleryPermissionsAndroidTiramisu();
        else dispatchIntentGallery();
    }

    /**
     * Procesar la imagen desde la cámara
     */
    public void attendImageFromCamera() {
        Log.i(TAG, "attendImageFromCamera()");
        try {
            // fileFromCamera must have been set by dispatchIntentCamera; if it is null,
            // Uri.fromFile throws, and the exception is caught and shown as a toast.
            Uri uri = Uri.fromFile(fileFromCamera);
            photos.add(new ModelPhoto(fileFromCamera.getName(), uri));
            // Cleared so the same capture is not added again; a repeated call now ends in the
            // caught exception.
            fileFromCamera = null;
            loadPhotos();
        } catch (RuntimeException e) {
            showToast("attendImageFromCamera() " + e.getMessage());
        }
    }

    private void cameraResult(ActivityResult result){
        // Any non-OK code, including a cancel, only shows the code in a toast, and no photo is
        // added.
        if (result.getResultCode() == Activity.RESULT_OK) attendImageFromCamera();
        else showToast("result.getResultCode(): " + result.getResultCode());
    }

    public void attendImageFromGallery(Intent data) {
        Log.i(TAG, "attendImageFromGallery()");
        Uri uri = data.getData();
        if (uri != null) {
            try {
                // The picked URI is resolved to a file path and copied into the temporary folder
                // under a new timestamp name, so the working copy never reuses the gallery file
                // name.
                String path = mediaStoreManager.getPath(uri);
                String fileName = createTimeStamp();
                File tempJPG = getTempJPG(fileName);
                File source = new File(path);
                if (source.exists()) {
                    Log.i(TAG, "file found: " + source.getName());
                    if (mediaStoreManager.copyFile(source, tempJPG)) {
                        Log.i(TAG, "file copied successfully: " + tempJPG.getName());
                    }
                    else showToast(context.getString(R.string.message_attention_21) + "\n" + tempJPG);
                }
                else showToast(context.getString(R.string.message_attention_13) + "\n" + source.getName());
                // The photo is added even when the source is missing or the copy fails, as long as
                // no exception is thrown.
                photos.add(new ModelPhoto(fileName, uri));
            } catch (RuntimeException e) {
                showToast("attendImageFromGallery() " + e.getMessage());
            }
        }
        // The slots are redrawn even when the URI is null.
        loadPhotos();
    }

    private void galleryResult(ActivityResult result){
        // A cancelled pick or an empty result is ignored without any message.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) attendImageFromGallery(result.getData());
        }
    }

    /**
     * Borrar todas las imágenes de la variable temporal
     */
    public void clearPhotos() {
        // Empties the list and hides all slots; the temp files on disk are not removed.
        photos.clear();
        layoutPhotos.setVisibility(View.GONE);
        clear(Arrays.asList(imageView01, imageView02, imageView03));
    }

    public void dispatchIntentCamera() {
        Log.i(TAG, "dispatchIntentCamera()");
        if (activity != null) {
            // A builder with no options gives a policy with no VM checks, replacing whatever VM
            // policy the process had.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            //Abrir cámara de fotos
            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can handle image capture; then nothing is
            // launched and fileFromCamera is left unchanged.
            if (intentTakePhoto.resolveActivity(context.getPackageManager()) != null) {
                //Archivo temporal
                fileFromCamera = new File(fileManager.getFolderTemporary(), createTimeStamp());
                Uri photoURI = FileProvider.getUriForFile(context,
                        "mic.app.gastosdiarios.provider", fileFromCamera);
                Log.i(TAG, "Uri: " + photoURI);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (fragment != null) {
                    requestPhotoFromCamera.launch(intentTakePhoto);
                }
                else {
                    activity.startActivityForResult(intentTakePhoto, REQUEST_CAMERA);
                }
            }
            else {
                showToast("intentTakePhoto.resolveActivity(context.getPackageManager()) == null");
            }
        }
        else {
            showToast("activity is null");
        }
    }

    public void dispatchIntentGallery() {
        Log.i(TAG, "dispatchIntentGallery()");
        if (activity != null) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // ACTION_PICK on the external images collection returns the picked image's content URI
            // in the result data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            String title = context.getString(R.string.choose_option);
            // Only the activity path wraps the intent in a chooser titled with choose_option.
            if (fragment != null) {
                requestPhotoFromGallery.launch(intent);
            }
            else {
                activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_GALLERY);
            }
        }
    }

    /**
     * Obtener los nombres de todas las fotografías capturadas
     * @return Cadena de todas las fotos
     */
    public String getPhotoNames(){
        Log.i(TAG, "getPhotoNames()");
        // Names are collected in list order, nulls included, and joined by listToString.
        List<String> listPhotos = new ArrayList<>();
        for (ModelPhoto photo: photos){
            listPhotos.add(photo.getName());
        }
        return functions.listToString(listPhotos);
    }

    public void loadPhotos() {
        Log.i(TAG, "loadPhotos()");
        List<ImageView> imageViews = Arrays.asList(imageView01, imageView02, imageView03);
        clear(imageViews);
        // Slot i is shown only when at least i + 1 photos exist: with two photos, slots 0 and 1
        // show images and slot 2 stays gone, and any photos beyond the third are not displayed.
        for (int i = 0; i < imageViews.size(); i++){
            imageViews.get(i).setVisibility(View.GONE);
            if (photos.size() >= i + 1) {
                load(photos.get(i), imageViews.get(i));
                imageViews.get(i).setVisibility(View.VISIBLE);
            }
        }
        if (photos.isEmpty()) layoutPhotos.setVisibility(View.GONE);
        else layoutPhotos.setVisibility(View.VISIBLE);
    }

    private void galleryPermissionResult(Boolean result) {
        if (result) dispatchIntentGallery();
        else customDialog.showDialogPermission(REQUEST_GALLERY);
    }

    public void saveTempPhotos() {
        Log.i(TAG, "saveTempPhotos()");
        // A photo already present in the pictures folder under the same name is skipped, so
        // calling this again does not copy files twice.
        for (ModelPhoto photo : photos) {
            String name = photo.getName();
            File file = new File(fileManager.getFolderPictures(), name);
            if (!file.exists()) {
                File tempJPG = getTempJPG(name);
                // From Android Q (API 29), files go through a MediaStore insert into the pictures
                // directory; earlier versions copy the file and register it afterwards.
                boolean saved = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? saveOnPicturesFolder(tempJPG, name)
                        : copyToPicturesFolder(tempJPG, file);
                if (saved) Log.i(TAG, "file saved successfully: " + name + "!");
                else Log.i(TAG, "file could not be saved: " + name + "!");
            }
            else {
                Log.i(TAG, "file: " + name + " already exist in app folder, is not necessary to copy!");
            }
        }
    }

    public void takePhotoFromCamera(){
        Log.i(TAG, "takePhotoFromCamera()");
        // Checks run in order: camera hardware, license, the three-photo limit, then permissions;
        // the first failure shows its dialog and stops.
        if (!hasCamera()){
            customDialog.showDialog(R.string.message_information_15,
                    "", R.layout.dialog_information);
            return;
        }
        if (!purchaseManager.isLicensed()) {
            showDialogLicenseRequired(REQUEST_CAMERA);
            return;
        }
        if (photos.size() >= 3){
            customDialog.showDialog(R.string.message_information_16,
                    "", R.layout.dialog_information);
            return;
        }
        verifyCameraPermissions();
    }

    public void takePhotoFromGallery(){
        Log.i(TAG, "takePhotoFromGallery()");
        // Same gate as the camera path, without the hardware check.
        if (!purchaseManager.isLicensed()) {
            showDialogLicenseRequired(REQUEST_GALLERY);
            return;
        }
        if (photos.size() >= 3){
            customDialog.showDialog(R.string.message_information_16,
                    "", R.layout.dialog_information);
            return;
        }
        verifyGalleryPermissions();
    }

    /**
     * Configurando las fotos en la vista
     * @param view Vista
     */
    public void setPhotoViews(View view){
        // Must run before loadPhotos, clearPhotos or any capture result, since those dereference
        // the slot fields.
        imageView01 = view.findViewById(R.id.imageView01);
        imageView02 = view.findViewById(R.id.imageView02);
        imageView03 = view.findViewById(R.id.imageView03);
        layoutPhotos = view.findViewById(R.id.layoutPhotos);
        // Each slot opens the viewer for its fixed list position, and showDialogPhoto ignores a
        // position that has no photo.
        imageView01.setOnClickListener(this::onFirstPhotoClicked);
        imageView02.setOnClickListener(this::onSecondPhotoClicked);
        imageView03.setOnClickListener(this::onThirdPhotoClicked);
    }

    private void onFirstPhotoClicked(View v){
        showDialogPhoto(0);
    }

    private void onSecondPhotoClicked(View v){
        showDialogPhoto(1);
    }

    private void onThirdPhotoClicked(View v){
        showDialogPhoto(2);
    }

    //Establecer lista de fotos
    public void setPhotos(List<ModelPhoto> photoList) {
        // The list is kept by reference, so deletions and captures also change the caller's list.
        this.photos = photoList;
    }

    /**
     * Mostrar el diálogo de la fotografía
     * @param position Posición de la imagen en la lista
     */
    public void showDialogPhoto(int position) {
        //Verificar si existe en la lista
        if (position >= 0 && position < photos.size()) {
            //Obtener datos
            String name = photos.get(position).getName();
            //Crear diálogo
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_view_photo, true);
            //Mostrar nombre del archivo
            TextView textView = customDialog.setTextDialog(R.id.textFileName);
            textView.setText(name);
            //Configurar botón rotar
            Window dialogWindow = dialog.getWindow();
            // requireNonNull throws if the dialog has no window; the content view gives Theme the
            // colors used to tint the rotate button.
            View decorView = Objects.requireNonNull(dialogWindow).getDecorView();
            View contentView = decorView.findViewById(android.R.id.content);
            Theme theme = new Theme(context, contentView);
            ImageButton buttonRotate = dialog.findViewById(R.id.imageRotate);
            theme.changeDrawableColor(buttonRotate, theme.getTextColor());
            // The rotation index is shared between viewers, so it is reset for each new one to
            // start upright.
            rotate = 0;
            List<Integer> rotationsList = new ArrayList<>(Arrays.asList(0, 90, 180, -90));
            PhotoView photoView = dialog.findViewById(R.id.photoView);
            buttonRotate.setOnClickListener(view -> rotateView(photoView, rotationsList, view));
            //Botón eliminar
            View buttonDelete = customDialog.setButtonDialog(R.id.buttonDelete);
            //Cargar la imagen cuando la vista esté por dibujarse
            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final ViewTreeObserver observer = photoView.getViewTreeObserver();
                    if (observer.isAlive()) {
                        // Removed on the first pre-draw so the bitmap is loaded once, after the
                        // PhotoView is attached and laid out.
                        observer.removeOnPreDrawListener(this);
                    }
                    // Uses the position captured when the dialog opened; a delete from this dialog
                    // also closes it, so a stale position is not shown.
                    load(photos.get(position), photoView);
                    // Returning false cancels this frame, and the next one draws with the loaded
                    // bitmap.
                    return false;
                }
            });
            //Eliminar fotografía desde botón
            buttonDelete.setOnClickListener(view -> deleteAndReload(position, dialog, view));
            //Cerrar
            View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
            buttonClose.setOnClickListener(view -> dismissPhotoDialog(dialog, view));
        }
    }

}
