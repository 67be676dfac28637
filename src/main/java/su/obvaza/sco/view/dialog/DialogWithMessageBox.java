/*
 * Builds a closable dialog that holds a message list seeded with a greeting and an input whose
 * submissions are appended to that list. Messages live only in the component's item list; the
 * shown code sends nothing elsewhere.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.messages.MessageInput;
import com.vaadin.flow.component.messages.MessageList;
import com.vaadin.flow.component.messages.MessageListItem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class DialogWithMessageBox extends Dialog {

    private MessageList messagesView;
    private MessageInput messageInput;

    public DialogWithMessageBox() {
        // Esc or a click outside closes it, and its size is set as a share of the viewport: 30%
        // wide, 50% high.
        setCloseOnEsc(true);
        setCloseOnOutsideClick(true);
        setWidth(30, Unit.PERCENTAGE);
        setHeight(50, Unit.PERCENTAGE);
        setHeaderTitle("Сообщения КСО");

        messagesView = new MessageList();
        MessageListItem messageListItem = new MessageListItem();
        messageListItem.setText("Добрый день, здесь вы можете отправить сообщение на кассу самообслуживания и просмотреть историю сообщений");
        messageListItem.setUserName("Администратор");
        messageListItem.setTime(Instant.now());
        // Only the greeting gets a colour index; submitted messages keep the default colour, which
        // tells the two authors apart.
        messageListItem.setUserColorIndex(1);
        messagesView.setItems(messageListItem);

        messageInput = new MessageInput();
        // Builds a new list from the current items plus the submitted text and sets it as a whole,
        // because MessageList shows the list passed to setItems rather than tracking in-place
        // changes.
        messageInput.addSubmitListener(submit -> {
            List<MessageListItem> messages = new ArrayList<>(messagesView.getItems());
            messages.add(new MessageListItem(submit.getValue(), Instant.now(),
                    "Текущий пользователь"));
            messagesView.setItems(messages);
        });

        add(messagesView);
        add(messageInput);
    }
}
