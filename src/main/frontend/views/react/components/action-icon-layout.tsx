import { type ReactElement } from 'react';
import { ReactAdapterElement, type RenderHooks } from 'Frontend/generated/flow/ReactAdapter';

const ICONS = 'themes/myapp/icons/';

// ActionIconLayout: one icon per confirmation the register is waiting for
// (same icons as VerifyButtonsLayout uses for these event types).
class ActionIconLayoutElement extends ReactAdapterElement {
  protected override render(hooks: RenderHooks): ReactElement | null {
    const [visualVerify] = hooks.useState<boolean>('visualVerify', false);
    const [ageVerify] = hooks.useState<boolean>('ageVerify', false);
    const [weightVerify] = hooks.useState<boolean>('weightVerify', false);
    const [customerChangeVerify] = hooks.useState<boolean>('customerChangeVerify', false);
    const [discountVerify] = hooks.useState<boolean>('discountVerify', false);

    const icons: [boolean, string, string][] = [
      [visualVerify, 'eye', 'Визуальный контроль'],
      [ageVerify, 'age', 'Проверка возраста'],
      [weightVerify, 'weight', 'Весовой контроль'],
      [customerChangeVerify, 'exclamation', 'Проверка сдачи'],
      [discountVerify, 'discount', 'Проверка скидки'],
    ];

    return (
      <span className="action-icon-layout" style={{ display: 'inline-flex', alignItems: 'center', gap: 'var(--lumo-space-xs)' }}>
        {icons
          .filter(([needConfirm]) => needConfirm)
          .map(([, name, title]) => (
            <img key={name} className="action-icon" src={`${ICONS}${name}.svg`} alt={title} title={title} />
          ))}
      </span>
    );
  }
}

customElements.define('action-icon-layout', ActionIconLayoutElement);
