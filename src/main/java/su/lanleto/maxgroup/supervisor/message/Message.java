/*
 * Shows AlertDialogs with up to two buttons, an optional number input and an optional list of
 * selectable items. Every public overload funnels into the eight-argument show. Each request's
 * arguments are stored in a CustomBuilderData kept in a static list until a button or item answers
 * it. recreateAlerts rebuilds every dialog still in that list on the current activity. A finish
 * flag on each record lets only the first answer reach a callback.
 */
package su.lanleto.maxgroup.supervisor.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.MerchApplication;
import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.SharedFunctions.CustomBuilderData;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.log.LOG;

public class Message {

    /**
     * Requests not yet answered by a button or item. This includes requests made while no activity
     * was available, which only appear once recreateAlerts runs.
     */
    static private List<CustomBuilderData> arrOfCustomBuilderData = new ArrayList<>();

    //Функция для отображения одной кнопки ОК
    static public void show(String __textOfMessage,String __titleOfButton,MessageResponse  __messageResponse){
        // The left title becomes the positive button. With no right title no negative button is
        // added, so this dialog has one button.
        show(false,__textOfMessage,null,null,__titleOfButton,__messageResponse,null,null);
    }
    static public void showOk(String __textOfMessage){
        // The OK label is read from app resources, so it follows the device language.
        String titleOfButton= MerchApplication.getAppContext().getString(R.string.titleOfButtonOK);
        show(false,__textOfMessage,null,null,titleOfButton,null,null,null);
    }
    //Функция для вывода одной кнопки, и с вызовом обработчика её нажатия
    static public void showOk(String __textOfMessage,MessageResponse  __messageResponse){
        String titleOfButton= MerchApplication.getAppContext().getString(R.string.titleOfButtonOK);
        show(false,__textOfMessage,null,null,titleOfButton,__messageResponse,null,null);
    }
    static public void showYesAndNo(String __textOfMessage, MessageResponse __messageResponse_YES, MessageResponse __messageResponse_NO){
        Context context= MerchApplication.getAppContext();
        String titleOfButtonYES=context.getString(R.string.titleOfButtonYES);
        String titleOfButtonNO=context.getString(R.string.titleOfButtonNO);
        show(false,__textOfMessage,null,null,titleOfButtonYES,__messageResponse_YES,titleOfButtonNO,__messageResponse_NO);
    }
    static public void showEditSaveAndCancel(String __textOfMessage, MessageResponse __messageResponse_Save, MessageResponse __messageResponse_Cancel){
        // These labels are fixed in the code, unlike the resource-based labels of the other
        // overloads.
        String titleOfButtonSave="Сохранить";
        String titleOfButtonCancel="Отмена";
        show(true,__textOfMessage,null,null,titleOfButtonSave,__messageResponse_Save,titleOfButtonCancel,__messageResponse_Cancel);
    }
    //Функция вывода собщений с двумя кнопками ДА и НЕТ
   static public void show(String __textOfMessage,String __titleOfLeftButton, MessageResponse __messageResponse_Left, String __titleOfRightButton, MessageResponse messageResponse_Right){
        show(false,__textOfMessage,null,null,__titleOfLeftButton,__messageResponse_Left,__titleOfRightButton,messageResponse_Right);
    }
    //Функция вывода собщений с двумя кнопками и, при необходимости, полем ввода
   static public void show(boolean __showTextEdit,String __textOfMessage,String __titleOfLeftButton, MessageResponse  __messageResponse_Left, String __titleOfRightButton, MessageResponse messageResponse_Right){
        show(__showTextEdit,__textOfMessage,null,null,__titleOfLeftButton,__messageResponse_Left,__titleOfRightButton,messageResponse_Right);
    }

    //Востанавливает диалоги если активити были пероздана а сами диалоги небыли закрыты
    public static  void recreateAlerts()
    {
        // Nothing pending, so nothing to rebuild.
        if( arrOfCustomBuilderData.size()==0 )return;
        // Works on a copy because show adds to and removeBuilder removes from
        // arrOfCustomBuilderData inside the loop, and changing a list while iterating it with
        // for-each throws ConcurrentModificationException.
        List<CustomBuilderData> alertsForDelete= new ArrayList<>();
        alertsForDelete.addAll(arrOfCustomBuilderData);
        for(CustomBuilderData builderData : alertsForDelete)
        {
            // show must run before removeBuilder, which nulls the fields read here. The rebuilt
            // dialog gets a new record and a fresh empty input field, so typed text is not carried
            // over.
            show(builderData.showTextEdit,builderData.textOfMessage,builderData.items,builderData.messageItemResponse,builderData.titleOfLeftButton,builderData.messageResponse_Left,builderData.titleOfRightButton,builderData.messageResponse_Right);
            // A failure to cancel the old dialog is printed and does not stop the remaining
            // dialogs from being rebuilt.
            try {
                if( builderData.alertDialog!=null )builderData.alertDialog.cancel();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            removeBuilder(builderData);
        }
        alertsForDelete.clear();
    }
    static public void showWithItems(String __textOfMessage,List<? extends MessageItem> __items, MessageItemResponse __messageItemResponse,String __titleOfLeftButton, MessageResponse  __messageResponse_Left, String __titleOfRightButton, MessageResponse __messageResponse_Right){
        show(false,__textOfMessage,__items,__messageItemResponse,__titleOfLeftButton,__messageResponse_Left,__titleOfRightButton,__messageResponse_Right);
    }
    /**
     * Core builder that every other overload calls. A null left or right title leaves that button
     * out, and a null item list gives a plain message dialog.
     */
    static public void show(boolean __showTextEdit,String __textOfMessage,List<? extends  MessageItem>  __items,MessageItemResponse __messageItemResponse,String __titleOfLeftButton, MessageResponse __messageResponse_Left, String __titleOfRightButton, MessageResponse __messageResponse_Right){
        CustomBuilderData customBuilderData;
        Context context= CommonActivity.getCurrentActivity();
        //Создаем контейнер данных
        customBuilderData=new CustomBuilderData();
        // The record is added before the context check, so a request made with no current activity
        // stays pending and is shown by a later recreateAlerts.
        arrOfCustomBuilderData.add(customBuilderData);
        customBuilderData.showTextEdit=__showTextEdit;
        customBuilderData.textOfMessage=__textOfMessage;
        customBuilderData.items=__items;
        customBuilderData.messageItemResponse=__messageItemResponse;
        customBuilderData.titleOfLeftButton=__titleOfLeftButton;
        customBuilderData.messageResponse_Left=__messageResponse_Left;
        customBuilderData.titleOfRightButton=__titleOfRightButton;
        customBuilderData.messageResponse_Right=__messageResponse_Right;
        //В некоторых местах задаем параметры сразу в контейнере для правильного востановления
        if(context==null)LOG.error("SharedFunctions.getContext() == null");
        else {
            final EditText inputFinal;
            final CustomBuilderData customBuilderDataFinal=customBuilderData;
            final MessageItemResponse __messageItemResponseFinal;
            final List<? extends  MessageItem>  __itemsFinal;
            final MessageResponse __messageResponse_LeftFinal;
            final MessageResponse  __messageResponse_RightFinal;
            EditText input=null;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // Back and touches outside cannot dismiss the dialog. It ends only through a button or
            // item, and that is the only path that removes its record from the list.
            alertDialogBuilder.setCancelable(false);
            // With items set, AlertDialog shows either a message or a list, so the text moves to
            // the title.
            if( __items!=null )
                alertDialogBuilder.setTitle(__textOfMessage);
            else
                alertDialogBuilder.setMessage(__textOfMessage);
            if( __showTextEdit ){
                //добавляем входной параметр для окна диалога.
                input = new EditText(context);
                // Only numeric input is offered in the field.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                alertDialogBuilder.setView(input);
            }
            __itemsFinal=__items;
            __messageItemResponseFinal=__messageItemResponse;
            if( __items!=null ) {
                // Titles are built in list order, so the index i passed to the click handler
                // selects the same element from __itemsFinal.
                CharSequence [] charItems=getCharItemsForItems(__items);
                alertDialogBuilder.setItems(charItems, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                //Убераем диалог из списока
                                removeBuilder(customBuilderDataFinal);
                                // The first press marks the record finished, and any further press
                                // on the same dialog is ignored.
                                if( customBuilderDataFinal.finish )return;
                                customBuilderDataFinal.finish=true;
                                MessageItem messageItem=__itemsFinal.get(i);
                                if( __messageItemResponseFinal!=null ){
                                    __messageItemResponseFinal.itemSelected(messageItem);
                                }
                            }
                        }
                );
            }
            // Copied to a final variable so the button listeners can read the field. It stays null
            // when no input was requested.
            inputFinal=input;
            if( __titleOfLeftButton!=null ) {
                __messageResponse_LeftFinal=__messageResponse_Left;
                // The left button is Android's positive button.
                alertDialogBuilder.setPositiveButton(__titleOfLeftButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Убераем диалог из списока
                        removeBuilder(customBuilderDataFinal);
                        if( customBuilderDataFinal.finish )return;
                        customBuilderDataFinal.finish=true;
                        if( __messageResponse_LeftFinal!=null ){
                            String result=null;
                            // Callbacks get null when the dialog has no input field, and the typed
                            // digits otherwise, possibly an empty string.
                            if( inputFinal!=null ) result = inputFinal.getText().toString();
                            __messageResponse_LeftFinal.buttonPress(result); }
                    }
                });
            }
            if( __titleOfRightButton!=null ) {
                __messageResponse_RightFinal=__messageResponse_Right;
                // The right button is Android's negative button.
                alertDialogBuilder.setNegativeButton(__titleOfRightButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Убераем диалог из списока
                        removeBuilder(customBuilderDataFinal);
                        if( customBuilderDataFinal.finish )return;
                        customBuilderDataFinal.finish=true;
                        if (__messageResponse_RightFinal != null) {
                            String result = null;
                            if( inputFinal!=null )result = inputFinal.getText().toString();
                            __messageResponse_RightFinal.buttonPress(result); }
                    }
                });
            }
            //Показ диалога
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Kept so recreateAlerts can cancel this dialog when it rebuilds it.
            customBuilderData.alertDialog=alertDialog;
            if( __showTextEdit ) {
                WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
                // Dialogs with an input field are placed at the top of the screen instead of the
                // default position.
                wmlp.gravity = Gravity.TOP;
            }
            alertDialog.show();
        }
    }

    private static CharSequence [] getCharItemsForItems(List<? extends MessageItem>  __items)
    {
        CharSequence [] charSequence=new CharSequence[__items.size()];
        int i=0;
        for( MessageItem messageItem : __items) {charSequence[i]=messageItem.titleOfItem();i++; }
        return charSequence;
    }

    /**
     * Removes the record from the pending list and nulls its references to the dialog, texts,
     * callbacks and items. The running listeners keep their own final copies, so a handler that
     * calls this still reaches its callback. The finish flag and showTextEdit are left as they
     * are.
     */
    private  static void removeBuilder(CustomBuilderData __customBuilderData)
    {
        arrOfCustomBuilderData.remove(__customBuilderData);
        __customBuilderData.alertDialog = null;
        __customBuilderData.textOfMessage = null;
        __customBuilderData.titleOfLeftButton = null;
        __customBuilderData.messageResponse_Left = null;
        __customBuilderData.titleOfRightButton = null;
        __customBuilderData.messageResponse_Right = null;
        __customBuilderData.items = null;
        __customBuilderData.messageItemResponse = null;
    }

}
