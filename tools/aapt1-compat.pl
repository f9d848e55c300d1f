#!/usr/bin/perl
# Rewrites an AAR's res/ directory (in place) so that aapt1 (Debian's 'aapt', Android 10 build
# tools, compiling against the API 29 framework-res.apk) accepts resources that were written for
# aapt2 and newer platforms:
#   - <id name="x"/>                    -> <item type="id" name="x"/>            (aapt2-only syntax)
#   - <macro name="m">v</macro>         -> removed, every @macro/m replaced by v (aapt2-only, API 31)
#   - android:X attributes unknown to aapt (not in known-android-attrs.txt) are dropped:
#       <attr name="android:X"/> in declare-styleable, <item name="android:X"> in styles,
#       android:X="..." in layout/drawable/color xml
#   - res/<type>-vNN dirs with NN > 29 (AAPT1_MAX_API) are removed (they use newer framework resources)
#   - ="@id/x" in layout/drawable/... xml -> ="@+id/x" (aapt1 rejects forward id references)
#   - <dimen name="x">30%</dimen>      -> <item name="x" type="dimen" format="fraction">30%</item>
#   - <attr format="f" name="android:y"/> (redefining a framework attr) -> <attr name="android:y"/>
#   - an <attr name="y"/> listed twice in one declare-styleable -> listed once
# Usage: aapt1-compat.pl <known-android-attrs.txt> <res-dir>
use strict;
use warnings;
use File::Find;
use File::Path qw(rmtree);

my ($known_file, $res) = @ARGV;
die "usage: $0 <known-android-attrs.txt> <res-dir>\n" unless $known_file && $res && -d $res;
open(my $kh, '<', $known_file) or die "$known_file: $!";
my %known = map { chomp; ($_ => 1) } <$kh>;
close $kh;

# resource dirs for API levels above the framework's (29) may reference framework resources that
# do not exist there (@android:color/system_neutral1_600 ...): drop them, lower variants remain.
my $max_api = $ENV{AAPT1_MAX_API} || 29;
opendir(my $dh, $res) or die "$res: $!";
for my $d (readdir $dh) {
    next unless -d "$res/$d" && $d =~ /-v(\d+)(?:-|$)/ && $1 > $max_api;
    rmtree("$res/$d");
}
closedir $dh;

my @files;
find(sub { push @files, $File::Find::name if -f $_ && /\.xml$/ }, $res);

sub slurp { my $f = shift; open(my $h, '<:raw', $f) or die "$f: $!"; local $/; my $s = <$h>; close $h; $s }
sub spit  { my ($f, $s) = @_; open(my $h, '>:raw', $f) or die "$f: $!"; print $h $s; close $h }

# pass 1: collect macros
my %macro;
for my $f (grep { m{/values[^/]*/[^/]+$} } @files) {
    my $s = slurp($f);
    while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2; }
}
# macros may refer to macros
for (1 .. 5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge } }

# pass 2: rewrite
for my $f (@files) {
    my $s = slurp($f);
    my $orig = $s;
    $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge if %macro;
    if ($f =~ m{/values[^/]*/[^/]+$}) {
        $s =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\r?\n?}{}gs;
        $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        # aapt2 accepts a fraction in <dimen>, aapt1 wants it spelled out
        $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
        $s =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        # framework attributes cannot be (re)defined: <attr format="x" name="android:y"/> -> <attr name="android:y"/>
        $s =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
        $s =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;
        # unknown android: attrs in styleables and styles
        $s =~ s{[ \t]*<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>[ \t]*\r?\n?}{$known{$1} ? $& : ''}ge;
        $s =~ s{[ \t]*<item\s+name="android:([A-Za-z0-9_]+)"\s*>[^<]*</item>[ \t]*\r?\n?}{$known{$1} ? $& : ''}ge;
        # duplicated <attr name="y"/> references inside one declare-styleable
        $s =~ s{(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)}{
            my ($open, $body, $close) = ($1, $2, $3);
            my %seen;
            $body =~ s{[ \t]*<attr\s+name="([^"]+)"\s*/>[ \t]*\r?\n?}{$seen{$1}++ ? '' : $&}ge;
            "$open$body$close"
        }gse;
    } else {
        $s =~ s{\s+android:([A-Za-z0-9_]+)="[^"]*"}{$known{$1} ? $& : ''}ge;
        # aapt1 cannot resolve forward references to ids declared later with @+id (aapt2 can)
        $s =~ s{="\@id/}{="\@+id/}g;
    }
    spit($f, $s) if $s ne $orig;
}
