"""Rewrites a library's unpacked res/ so that Debian's aapt (v1) reads it: aapt2-only forms become
their aapt v1 equivalents (<id> -> <item type="id">, @macro/x -> the macro's value, @id/x -> @+id/x,
no format on an android: attribute, a fraction dimen as an item, no android:lStar), and attributes named twice in one declare-styleable keep their
first entry."""
import os, re, sys

res = sys.argv[1]
values = []
for d, _, fs in os.walk(res):
    values += [os.path.join(d, f) for f in fs if f.endswith('.xml')]

macros = {}
macro_re = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
for p in values:
    if '/values' in p:
        macros.update(macro_re.findall(open(p, encoding='utf-8').read()))

def fix(text):
    text = macro_re.sub('', text)
    for _ in range(3):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    # android:lStar came with API 31, after the framework that aapt reads here
    text = re.sub(r'<attr name="android:lStar"\s*/>\s*', '', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    text = re.sub(r'="@id/', '="@+id/', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()
        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr name="[^"]+"(?:\s*/>|[^>]*>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)

for p in values:
    old = open(p, encoding='utf-8').read()
    new = fix(old)
    if new != old:
        open(p, 'w', encoding='utf-8').write(new)
